/*
 * Serializable holder of a user's contact details and device and customer identifiers, so it can
 * travel as one object in Intent or Bundle extras.
 */
package base.miscutilities;

import java.io.Serializable;

public class BookingModel implements Serializable {
    public String UserName;
    public String PhoneNo;
    public String Email;
    public String uniqueValue;
    public String DeviceInfo;
    public int defaultClientId;
    public String UniqueId;
    public String CustomerId;
}
