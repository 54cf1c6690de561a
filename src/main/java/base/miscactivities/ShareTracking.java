/*
 * Plain data holder with only public fields and no methods or constructor, so outside code sets
 * and reads every value directly; the String fields and the Via array start as null, the long and
 * float as zero.
 */
package base.miscactivities;

import cn.pedant.SweetAlert.ViaAddresses;

public class ShareTracking {
    public String Amount;
    public String CompanyId;
    public String Currency;
    public String CustomerId;
    public String DeviceInfo;
    public String DistanceType;
    public String DriverId;
    public String Email;
    public String FareType;
    public String Fares;
    public String FromAddress;
    public String FromType;
    public String JobId;
    public String LostDescription;
    public String LostTitle;
    public String MerchantSecondaryAPIKey;
    public String Miles;
    public String NotifyToken;
    public String PickupDateTime;
    public String PromotionCode;
    public String PromotionTypeId;
    public String ReceiptEmail;
    public String Stripe_PK;
    public String ToAddress;
    public String ToType;
    public String UniqueId;
    /**
     * Stays null until assigned; no length or element rule is kept here.
     */
    public ViaAddresses[] Via;
    public long defaultClientId;
    public String uniqueValue;
    public String vehicle;
    /**
     * Kept as a float, while Miles is text, and nothing here keeps the two in step.
     */
    public float Mileage;
}
