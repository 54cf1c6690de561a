package base.signup;

/**
 * A user account stored on this device at sign-up (the users table).
 */
public class UserModel {
    /**
     * No checks on any field; each stays null until set.
     */
    private String name;
    private String mobileno;
    private String ip;
    private String Email;

    /**
     * Accessor names are lowercase as written, and callers use them that way.
     */
    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getmobileno() {
        return mobileno;
    }

    public void setmobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getip() {
        return ip;
    }

    public void setip(String ip) {
        this.ip = ip;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }
}
