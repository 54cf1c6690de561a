/*
 * Holds one promotion as text: its code, title, message, validity dates, type, type id, value,
 * server id, usage counts and limits, each set field by field. total, used, maxDiscount and
 * minFares start empty. The remaining fields start null, so getPromoCode, getTitle, getMsg,
 * getStrtDate and getEndDate return null on a model whose setters were never called.
 */
package base.miscutilities;

/**
 * A promotion offered to the user (SOAP GetPromotion).
 */
public class PromoModel {
    private String promoCode;
    private String title;
    private String msg;
    private String strtDate;
    private String endDate;
    private String promType;
    private String PROMOTIONTYPEID;
    private String promoValue;
    private String promoServerId;
    /**
     * Usage counts are kept as text; gettotal and getused return them unparsed, or "" when they
     * were never set.
     */
    private String total = "";
    private String used = "";
    /**
     * Maximum discount and minimum fare as text, "" when unset. This class never compares them
     * with a fare, so applying them is left to the caller.
     */
    private String maxDiscount = "";
    private String minFares = "";

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStrtDate() {
        return strtDate;
    }

    public void setStrtDate(String strtDate) {
        this.strtDate = strtDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPromType(String promType) {
        this.promType = promType;
    }

    public void setPROMOTIONTYPEID(String PROMOTIONTYPEID) {
        this.PROMOTIONTYPEID = PROMOTIONTYPEID;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public void setPromoServerId(String promoServerId) {
        this.promoServerId = promoServerId;
    }

    public String gettotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getused() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public String getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(String maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public String getMinFares() {
        return minFares;
    }

    public void setMinFares(String minFares) {
        this.minFares = minFares;
    }
}
