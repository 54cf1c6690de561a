/*
 * One object holds the user's name, contact details, address and password, their server and
 * account identifiers, the chosen payment and vehicle type, and a verified flag.
 * SharedPrefrenceHelper stores it whole as JSON, so changing one field means reading the model,
 * setting the field and putting the whole object back. Every String starts non-null.
 */
package base.miscutilities;

/**
 * The user's profile and payment choices, kept as JSON by SharedPrefrenceHelper.
 */
public class SettingsModel {
    private String name = "";
    private String email = "";
    private String mobile = "";
    private String phone = "";
    private String address = "";
    private String password = "";
    private String userServerID = "";
    /**
     * Defaults to "Cash", so a model from getSettingModel when nothing is stored reads as paying
     * cash.
     */
    private String paymentType = "Cash";
    private String vehicleType = "";
    /**
     * False until set, so a fresh model counts as unverified.
     */
    private boolean verified;
    private String accountNo = "";
    private String accountWebID = "";
    private String loginID = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserServerID() {
        return userServerID;
    }

    public void setUserServerID(String userServerID) {
        this.userServerID = userServerID;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    /**
     * accountWebID and loginID have setters only; their values are read back only as fields of the
     * JSON that SharedPrefrenceHelper writes.
     */
    public void setAccountWebID(String accountWebID) {
        this.accountWebID = accountWebID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }
}
