/*
 * Plain holder of the data for a card payment: the amount, contact details, card fields, gateway
 * merchant credentials, signature and currency.
 */
package base.miscactivities;

public class cardinformation {

    public double amount;
    public String emailAddress;
    public String mobileNumber;
    public String cardNumber;
    public String expiryDate;
    public String expiryMonth;
    public String expiryYear;
    public String cv2;
    public String paymentgateway;
    public String merchantid;
    public String merchantpassword;
    public String signature;
    public String currency;
    /**
     * Starts true unless a caller clears it.
     */
    public boolean TestMode = true;


}
