/*
 * Plain holder of feedback about a booking: the message, rating, tip and location, with the
 * client's name and email.
 */
package base.miscactivities;

public class feedbackinformation {
    public String Title;
    public String Message;
    public String ClientName;
    public String Email;
    public int Rating;
    /**
     * Defaults to zero when no booking number is given.
     */
    public int BookingNumber = 0;
    public String BookingReference;
    public float Tip;
    public String Location;


}
