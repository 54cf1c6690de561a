/*
 * Carries one booking as plain fields from entry through review and storage, with accessors that
 * only read and write them and never validate or convert anything. Every String field starts
 * non-null and journyType starts at 1. The copy constructor gives a second booking that can be
 * edited without touching the first.
 */
package base.miscutilities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One booking: addresses (coordinates as text, "null" when unknown), vias, vehicle, fares,
 * customer, payment and status. Serializable, so it travels in a Bundle under "keyReviewBundle".
 */
public class BookingDetailsModel implements Serializable {
    /**
     * Empty until set. NotifyStatus_Service sends it as refNo and uses it to update this booking's
     * stored status and fare.
     */
    private String refrenceNo = "";
    private String pickUpDate = "";
    private String pickUpTime = "";
    /**
     * Journey type as a number, 1 by default; this class gives no meaning to any other value.
     */
    private int journyType = 1;
    private String fromAddress = "";
    private String toAddress = "";
    private String fromAddressDoorNO = "";
    private String toAddressDoorNO = "";
    private String fromAddressType = "";
    private String toAddressType = "";
    /**
     * An unknown position is the four-letter text "null", not a Java null. A plain null check
     * therefore does not catch it, and the text has to be compared instead.
     */
    private String pickupLat = "null";
    private String pickupLon = "null";
    private String dropLat = "null";
    private String dropLon = "null";
    /**
     * Via points in order, starting as an empty list. setViaPoints can still put null here, and
     * the copy constructor carries that null over.
     */
    private ArrayList<String> viaPoints = new ArrayList<>();
    private String car = "";
    /**
     * Fares are text. NotifyStatus_Service parses oneWayFare with Float.parseFloat, so an empty or
     * non-numeric value makes that parse throw and the fare check for this booking is skipped on
     * that poll.
     */
    private String oneWayFare = "";
    private String returnFare = "";
    private String passengers = "";
    private String luggages = "";
    private String handluggages = "";
    private String cusomerName = "";
    private String cusomerMobile = "";
    private String cusomerEmail = "";
    private String paymentType = "";
    private String specialNotes = "";
    /**
     * Server status text, compared without regard to case by NotifyStatus_Service, which also
     * writes back the server's exact spelling.
     */
    private String status = "";
    private String flightNo = "";
    private String miles = "";

    public BookingDetailsModel() {
    }

    /**
     * Copies field by field. Sharing the Strings is harmless because they are immutable. The via
     * list is copied into a new ArrayList, so adding or removing points on one booking leaves the
     * other alone, and a null list stays null. Passing null as model throws NullPointerException.
     */
    public BookingDetailsModel(BookingDetailsModel model) {
        this.refrenceNo = model.refrenceNo;
        this.pickUpDate = model.pickUpDate;
        this.pickUpTime = model.pickUpTime;
        this.journyType = model.journyType;
        this.fromAddress = model.fromAddress;
        this.toAddress = model.toAddress;
        this.fromAddressDoorNO = model.fromAddressDoorNO;
        this.toAddressDoorNO = model.toAddressDoorNO;
        this.fromAddressType = model.fromAddressType;
        this.toAddressType = model.toAddressType;
        this.pickupLat = model.pickupLat;
        this.pickupLon = model.pickupLon;
        this.dropLat = model.dropLat;
        this.dropLon = model.dropLon;
        this.viaPoints = model.viaPoints == null ? null : new ArrayList<>(model.viaPoints);
        this.car = model.car;
        this.oneWayFare = model.oneWayFare;
        this.returnFare = model.returnFare;
        this.passengers = model.passengers;
        this.luggages = model.luggages;
        this.handluggages = model.handluggages;
        this.cusomerName = model.cusomerName;
        this.cusomerMobile = model.cusomerMobile;
        this.cusomerEmail = model.cusomerEmail;
        this.paymentType = model.paymentType;
        this.specialNotes = model.specialNotes;
        this.status = model.status;
        this.flightNo = model.flightNo;
        this.miles = model.miles;
    }

    public String getRefrenceNo() {
        return refrenceNo;
    }

    public void setRefrenceNo(String refrenceNo) {
        this.refrenceNo = refrenceNo;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public int getJournyType() {
        return journyType;
    }

    public void setJournyType(int journyType) {
        this.journyType = journyType;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String gettoAddress() {
        return toAddress;
    }

    public void settoAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getFromAddressDoorNO() {
        return fromAddressDoorNO;
    }

    public void setFromAddressDoorNO(String fromAddressDoorNO) {
        this.fromAddressDoorNO = fromAddressDoorNO;
    }

    public String gettoAddressDoorNO() {
        return toAddressDoorNO;
    }

    public void settoAddressDoorNO(String toAddressDoorNO) {
        this.toAddressDoorNO = toAddressDoorNO;
    }

    public String getFromAddressType() {
        return fromAddressType;
    }

    public void setFromAddressType(String fromAddressType) {
        this.fromAddressType = fromAddressType;
    }

    public String gettoAddressType() {
        return toAddressType;
    }

    public void settoAddressType(String toAddressType) {
        this.toAddressType = toAddressType;
    }

    public String getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(String pickupLat) {
        this.pickupLat = pickupLat;
    }

    public String getPickupLon() {
        return pickupLon;
    }

    public void setPickupLon(String pickupLon) {
        this.pickupLon = pickupLon;
    }

    public String getDropLat() {
        return dropLat;
    }

    public void setDropLat(String dropLat) {
        this.dropLat = dropLat;
    }

    public String getDropLon() {
        return dropLon;
    }

    public void setDropLon(String dropLon) {
        this.dropLon = dropLon;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to it show up in this
     * booking.
     */
    public ArrayList<String> getViaPoints() {
        return viaPoints;
    }

    /**
     * Keeps the given list itself, so the caller's later changes show up here; null is accepted.
     */
    public void setViaPoints(ArrayList<String> viaPoints) {
        this.viaPoints = viaPoints;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getOneWayFare() {
        return oneWayFare;
    }

    public void setOneWayFare(String oneWayFare) {
        this.oneWayFare = oneWayFare;
    }

    public String getReturnFare() {
        return returnFare;
    }

    public void setReturnFare(String returnFare) {
        this.returnFare = returnFare;
    }

    public String getPassengers() {
        return passengers;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public String getluggages() {
        return luggages;
    }

    public void setluggages(String luggages) {
        this.luggages = luggages;
    }

    public String getHandluggages() {
        return handluggages;
    }

    public void setHandluggages(String handluggages) {
        this.handluggages = handluggages;
    }

    public String getCusomerName() {
        return cusomerName;
    }

    public void setCusomerName(String cusomerName) {
        this.cusomerName = cusomerName;
    }

    public String getCusomerMobile() {
        return cusomerMobile;
    }

    public void setCusomerMobile(String cusomerMobile) {
        this.cusomerMobile = cusomerMobile;
    }

    public String getCusomerEmail() {
        return cusomerEmail;
    }

    public void setCusomerEmail(String cusomerEmail) {
        this.cusomerEmail = cusomerEmail;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public void setSpecialNotes(String specialNotes) {
        this.specialNotes = specialNotes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }
}
