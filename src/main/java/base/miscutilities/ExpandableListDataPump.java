/*
 * Collects saved addresses from local databases and groups them by heading for an expandable list.
 * The Context constructor loads airports, stations and favourites once; getData then builds the
 * heading-to-list map, reading recent locations fresh on each call.
 */
package base.miscutilities;

import android.content.Context;

import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * getData uses cnt, which only the Context-taking constructor sets.
 */
public class ExpandableListDataPump
{
	DatabaseOperations databaseOperations;
	Context cnt;
	ArrayList<LocAndField> nearbyList,airports,stations,favouritesList,savedLocations;
	ArrayList<BookingDetailsModel> bookingDetailsModels,bookingDetailsModelsActive;
	public ExpandableListDataPump()
	{

	}
	/**
	 * Each list is read once here, so later database changes to airports, stations or favourites
	 * don't show until a new instance is made.
	 */
	public ExpandableListDataPump(Context cnt)
	{
		this.cnt=cnt;
		AddressesDatabase addressesDatabase=new AddressesDatabase(cnt);
		airports= (ArrayList<LocAndField>) addressesDatabase.getAirports();
		stations= (ArrayList<LocAndField>) new DatabaseOperations(new DatabaseHelper(cnt)).getStations();
		favouritesList=new DatabaseOperations(new DatabaseHelper(cnt)).getFavAdress("");
		bookingDetailsModels=new DatabaseOperations(new DatabaseHelper(cnt)).getHistoryBookings();
		bookingDetailsModelsActive=new DatabaseOperations(new DatabaseHelper(cnt)).getActiveBookings();
	}

	public TreeMap<String, List<LocAndField>> getData()
	{
		// TreeMap orders keys alphabetically, so the groups come out as Airports, Favourite
		// Locations, Nearby Locations, Saved Locations, Stations, whatever the insertion order
		// below.
		TreeMap<String, List<LocAndField>> expandableListDetail = new TreeMap<String, List<LocAndField>>();

		expandableListDetail.put("Saved Locations", new DatabaseOperations(new DatabaseHelper(cnt)).getRecentLocation());
		expandableListDetail.put("Favourite Locations", favouritesList);
		// Nearby Locations is always an empty list here, so the heading appears with no children.
		expandableListDetail.put("Nearby Locations", new ArrayList<>());
		expandableListDetail.put("Airports", airports);
		expandableListDetail.put("Stations", stations);
		return expandableListDetail;
	}
}
