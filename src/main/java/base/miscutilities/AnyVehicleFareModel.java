/*
 * Holds what one vehicle offers for a quoted journey, all as text: its name, passenger and luggage
 * capacity, and its one-way and return fares, plus one flag for which fare the user picked.
 * Because it is Serializable, an instance can be put in an Intent or Bundle as it is.
 */
package base.miscutilities;

import java.io.Serializable;

/**
 * The fares of one vehicle for a journey, with the user's one-way / return choice.
 */
public class AnyVehicleFareModel implements Serializable {
    private String name;
    private String totalPassengers;
    private String suitCase;
    private String handLuggagese;
    private String singleFare;
    private String returnFare;
    /**
     * One flag stands for both choices, so one-way and return can never both be selected. It
     * starts true, so a new fare defaults to one-way.
     */
    private boolean oneWayFareCheaked = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotalPassengers() {
        return totalPassengers;
    }

    public void setTotalPassengers(String totalPassengers) {
        this.totalPassengers = totalPassengers;
    }

    public String getSuitCase() {
        return suitCase;
    }

    public void setSuitCase(String suitCase) {
        this.suitCase = suitCase;
    }

    public String getHandLuggagese() {
        return handLuggagese;
    }

    public void setHandLuggagese(String handLuggagese) {
        this.handLuggagese = handLuggagese;
    }

    public String getSingleFare() {
        return singleFare;
    }

    public void setSingleFare(String singleFare) {
        this.singleFare = singleFare;
    }

    public String getReturnFare() {
        return returnFare;
    }

    public void setReturnFare(String returnFare) {
        this.returnFare = returnFare;
    }

    public boolean isOneWayFareCheaked() {
        return oneWayFareCheaked;
    }

    public void setOneWayFareCheaked(boolean oneWayFareCheaked) {
        this.oneWayFareCheaked = oneWayFareCheaked;
    }

    /**
     * The return choice is the inverse of the one-way choice.
     */
    public void setReturnFareCheaked(boolean returnFareCheaked) {
        // For example, setReturnFareCheaked(true) leaves isOneWayFareCheaked() returning false.
        this.oneWayFareCheaked = !returnFareCheaked;
    }
}
