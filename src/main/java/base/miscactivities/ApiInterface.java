/*
 * Declares an empty API interface with no methods.
 */
package base.miscactivities;

public interface ApiInterface {}
