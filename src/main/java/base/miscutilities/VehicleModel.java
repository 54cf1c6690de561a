package base.miscutilities;

/**
 * A vehicle type of the company, as stored in the vehicles table.
 */
public class VehicleModel {
    /**
     * Null until setName is called; the getter returns it as set.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
