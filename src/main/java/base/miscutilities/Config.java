/*
 * Holds shared constants for the app: string keys under which settings are stored or read,
 * payment-type codes, payment gateway names and two integer codes. The only use shown is in
 * GetDirectionFromDispatch, which reads the map key from the default SharedPreferences under
 * MapKey.
 */
package base.miscutilities;

public class Config
{


    /**
     * Most String constants here are lookup keys, so the value, not the field name, is what must
     * match the stored entry, e.g. isShareTracking looks up "ShareJourney".
     */
    public static final String ISFCMENABLED="ISFCMENABLED";
    public static final String isShareTracking ="ShareJourney";
    public static final String ISBOOKINGLOADED = "ISBOOKINGLOADED";
    public static final String ISFIRSTSIGNUP = "ISFIRSTSIGNUP";
    public static final String PSPId = "PSPId";
    public static final String Stripe_PK = "YOUR_STRIPE_PUBLISHABLE_KEY";
    public static final String Stripe_SK = "YOUR_STRIPE_SECRET_KEY";
    public static final String FCMTOKEN = "FCMTOKEN__";
    public static final String APIUserId = "APIUserId";
    public static final String APIPassword = "APIPassword";
    public static final String PaymentTypes = "PaymentTypes";
    public static final String InstId = "InstId";
    /**
     * Payment-type codes are the strings "1" to "4", not ints, so they must be compared with
     * equals rather than ==.
     */
    public static final String CASH = "1";
    public static final String ACCOUNT = "2";
    public static final String CARD = "3";
    public static final String CARDCAR = "4";
    public static final String LostProperty = "LostProperty";
    public static final String ParamId = "ParamId";
    public static final String TermsConditions = "TermsAndConditions";
    public static final String JudoId = "JudoId";
    public static final String JudoSecret = "JudoSecret";
    public static final String JudoToken = "JudoToken";
    public static final String ShowEmergency = "EmergencyNo";
    public static final String CardSuccessMsg = "RegisterCardMessage";
    /**
     * Key for the map API key in default SharedPreferences; GetDirectionFromDispatch copies it
     * into CommonVariables.GOOGLE_API_KEY only when that global is empty.
     */
    public static final String MapKey = "googlemapkey";
    public static final String ResendReciept = "EnableReceipt";
    public static final String ZeroFareText = "ZeroFareText";
    public static final String ApplyPromotion = "EnablePromotion";
    public static final String SignupPromoString = "SignupPromoString";
    /**
     * Gateway name values, all lower case; Gateway further down is a key, not one of these values.
     */
    public static final String JUDOPAY = "judo";
    public static final String BARCLAY = "barclay";
    public static final String WORLDPAY = "worldpay";
    public static final String Stripe = "stripe";
    public static final String Gateway = "Gateway";
    public static final String BaseLat="BaseLat";
    public static final String BaseLng="BaseLng";
    public static final String BaseAddress = "BaseAddress";
    public static final String SendReceiptOnClear="sendReceiptOnClear";
    public static final String VerificationType="verificationCodeType";
    public static final String ShowFares="showFares";
    public static final String ShoppingNotice="shoppingNotice";
    public static final String ShoppingEnabled="shoppingEnabled";
    public static final String VEHICLEMOVEMENTTIMER = "autorefreshvehicles";
    /**
     * The two int codes, 5009 and 5010, differ from each other, so code that compares against them
     * can tell the two apart.
     */
    public static final int ADD_PROMO_REQUEST= 5009;
    public static final int ADD_DRV_NOTES = 5010;
    public static final String PROMO_ATTEMPT_COUNT = "PROMO_ATTEMPT_COUNT";
    public static final String ShowPromoList = "showPromoList";
    public static final String FetchBookingsFromServer = "syncBookings";
    public static final String ClientIp = "Clientip";
    public static final String EstimatedFareTxt ="estimatedFareTxt" ;
    public static final String maxMilesLimit = "maxMilesLimit";

}
