package base.miscutilities;

/**
 * A vehicle type of the company, as stored in the vehicles table.
 */
public class VehicleModel {
    private int id;
    private String name;
    private String totalPassengers;
    private String totalHandLuggages;
    private String totalLuggages;
    private String sortOrderNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getTotalHandLuggages() {
        return totalHandLuggages;
    }

    public void setTotalHandLuggages(String totalHandLuggages) {
        this.totalHandLuggages = totalHandLuggages;
    }

    public String getTotalLuggages() {
        return totalLuggages;
    }

    public void setTotalLuggages(String totalLuggages) {
        this.totalLuggages = totalLuggages;
    }

    public String getSortOrderNo() {
        return sortOrderNo;
    }

    public void setSortOrderNo(String sortOrderNo) {
        this.sortOrderNo = sortOrderNo;
    }
}
