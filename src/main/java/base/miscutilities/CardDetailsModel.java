/*
 * Plain holder of a card's number, expiry month and year, security code and holder name, all as
 * text that starts empty. SharedPrefrenceHelper turns it to and from JSON with Gson, which is how
 * the fields without getters are read back.
 */
package base.miscutilities;

/**
 * A payment card saved by the AddCard screen (the shape of miscactivities.cardinformation).
 */
public class CardDetailsModel {
    private String cardNumber = "";
    private String expiryMonth = "";
    private String expiryYear = "";
    private String cv2 = "";
    private String name = "";

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setCv2(String cv2) {
        this.cv2 = cv2;
    }

    public void setName(String name) {
        this.name = name;
    }
}
