package base.miscutilities;

import android.location.Address;

/**
 * A saved place (home, work or the current pickup): the address with its coordinates, plus the
 * door number, flight number and origin entered for it.
 */
public class AddressModel {
    public Address address;
    /**
     * doorNo, flightNo and comingfrom start empty rather than null, so the two-argument
     * constructor leaves them as "".
     */
    public String doorNo = "";
    public String flightNo = "";
    public String type;
    public String comingfrom = "";

    public AddressModel(Address address, String type) {
        this.address = address;
        this.type = type;
    }

    public AddressModel(Address address, String doorNo, String flightNo, String type) {
        this.address = address;
        this.doorNo = doorNo;
        this.flightNo = flightNo;
        this.type = type;
    }
}
