/*
 * A plain, mutable holder for one booking request. Its public fields cover the company and
 * customer, distance, fare, pickup time, origin and destination, via stops and vehicle, mostly
 * stored as strings.
 */
package base.miscactivities;

import cn.pedant.SweetAlert.ViaAddresses;

public class BookingInformation {

    public String
            CompanyId,
            SubCompanyId,
            CustomerId;

    public float Mileage;
    public String Miles;

    public String DistanceType;

    public String Fares;

    public String PickupDateTime;

    public String DefaultFromAddress;
    public String FromType;
    public String FromAddress;

    public String DefaultToAddress;
    public String ToAddress;
    public String ToType;

    public String PromotionCode;

    public ViaAddresses[] Via;

    public String FareType;
    public String vehicle;

    public String isRebook;

}
