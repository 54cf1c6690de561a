package base.miscutilities;

/**
 * One row of a place list: the shown address or name, its coordinates as text ("null" when
 * unknown), a door number or label, an optional second line and the location type.
 */
public class LocAndField {
    /**
     * field, lat, lon, doorNo and subAddress are null until set. Only addressType starts as "".
     */
    private String field;
    private String lat;
    private String lon;
    private String doorNo;
    private String subAddress;
    private String addressType = "";

    public LocAndField() {
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public String getSubAddress() {
        return subAddress;
    }

    public void setSubAddress(String subAddress) {
        this.subAddress = subAddress;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }
}
