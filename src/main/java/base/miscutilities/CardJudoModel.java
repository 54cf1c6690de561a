/*
 * Value object for a card saved with a payment service. It is filled through setters and stored
 * and read back whole as JSON by SharedPrefrenceHelper under a key of its own. String fields start
 * empty; type starts at 0 and the 3-D Secure flag starts false.
 */
package base.miscutilities;

/**
 * A card registered with the Judo payment service: its token, consumer ids, last four digits,
 * expiry ("MM/YY"), card type and whether it needs 3-D Secure.
 */
public class CardJudoModel {
    private String token = "";
    private String consumerReference = "";
    private String consumerToken = "";
    private String lastFour = "";
    private String endDate = "";
    /**
     * The card type as a number; this class attaches no meaning to its values.
     */
    private int type;
    private boolean is3DS;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getConsumerReference() {
        return consumerReference;
    }

    public void setConsumerReference(String consumerReference) {
        this.consumerReference = consumerReference;
    }

    public String getConsumerToken() {
        return consumerToken;
    }

    public void setConsumerToken(String consumerToken) {
        this.consumerToken = consumerToken;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The getter and setter names differ in case (get3ds and set3DS), but both use the same field.
     */
    public boolean get3ds() {
        return is3DS;
    }

    public void set3DS(boolean is3DS) {
        this.is3DS = is3DS;
    }
}
