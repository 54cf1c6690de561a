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

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalPassengers(String totalPassengers) {
        this.totalPassengers = totalPassengers;
    }

    public void setTotalHandLuggages(String totalHandLuggages) {
        this.totalHandLuggages = totalHandLuggages;
    }

    public void setTotalLuggages(String totalLuggages) {
        this.totalLuggages = totalLuggages;
    }

    public void setSortOrderNo(String sortOrderNo) {
        this.sortOrderNo = sortOrderNo;
    }
}
