/*
 * Feeds an ExpandableListView with address groups. Group rows come from the title list by
 * position, and each group's children are looked up in the map under that title, so the title list
 * alone fixes how many groups there are and their order. A title with no map entry shows as an
 * empty group, and a map key missing from the title list is never shown. addNearBy swaps one
 * group's list and asks the view to redraw. Child rows show the LocAndField address, using the
 * sub-address as the second line or else splitting the address.
 */
package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.miscutilities.LocAndField;
import base.newui.HomeFragment2;

import com.eurosofttech.kingscars.R;

import java.util.List;
import java.util.TreeMap;

/**
 * Address groups (airports, favourites, nearby, saved locations, stations) as an expandable
 * list; the group titles are the keys of the map, in the order given.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Used only to get a LayoutInflater for the rows.
     */
    private Context context;
    /**
     * The caller's list is kept as passed, so a later change to it shows on the next redraw.
     */
    private List<String> expandableListTitle;
    /**
     * Also kept as passed, so addNearBy's put changes the caller's map as well.
     */
    private TreeMap<String, List<LocAndField>> expandableListDetail;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle, TreeMap<String, List<LocAndField>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    /**
     * Replaces the entries of the "Nearby Locations" group.
     */
    public void addNearBy(List<LocAndField> nearBy) {
        // The new list shows only if "Nearby Locations" is one of the titles; passing null makes
        // getChildrenCount report 0 for that group.
        expandableListDetail.put("Nearby Locations", nearBy);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title missing from the map, or mapped to null, counts as a group with no children
        // rather than failing.
        List<LocAndField> children = expandableListDetail.get(expandableListTitle.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Relies on being asked only for child positions below getChildrenCount, so a group
        // without a list is never reached here.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions that change whenever a list changes, so the view is told not
        // to rely on them.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A platform one-line layout whose only text view is android.R.id.text1.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    /**
     * The same row as NewBookingDetailsAdaptor: the sub-address as second line when there is
     * one, else the field split at its first comma.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The pin icon is set only when the row is first inflated; a recycled row keeps it, so
            // only the two texts are refilled below.
            convertView = LayoutInflater.from(context).inflate(R.layout.childlist_item, parent, false);
            ((ImageView) convertView.findViewById(R.id.drwIcon)).setImageResource(R.drawable.searchpin);
        }
        LocAndField item = (LocAndField) getChild(groupPosition, childPosition);
        TextView text1 = (TextView) convertView.findViewById(R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(R.id.text2);
        // A non-null sub-address takes this branch even when it is empty.
        if (item.getSubAddress() != null) {
            text1.setText(item.getField());
            text2.setText(item.getSubAddress());
        } else {
            // Both arr[0] and arr[1] are read, so getFilteredAddress has to return at least two
            // parts.
            String[] arr = HomeFragment2.getFilteredAddress(item.getField());
            text1.setText(arr[0]);
            text2.setText(arr[1]);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
