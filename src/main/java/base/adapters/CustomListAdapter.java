/*
 * Fills rows of a custom menu-style list layout from an array of icon and label pairs. The same
 * array is kept as a field so the adapter can tell which row is last and give it a large top
 * margin. Any row whose label mentions "promotion" gets a badge showing how many promotion records
 * the database holds, and every bind runs that database query.
 */
package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import com.eurosofttech.kingscars.R;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<CustomListAdapter.CustomListAdapterModel> {

    /**
     * The constructor's array is kept here so that its length marks the final row's index.
     */
    CustomListAdapterModel model[];

    public CustomListAdapter(Context context, CustomListAdapterModel[] resource) {
        super(context, R.layout.mycustom_list, resource);
        this.model = resource;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated with the parent but not attached to it, so the list view itself
            // adds them.
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.mycustom_list, parent, false);


        }

        // Push the last item further down
        if(position == model.length -1){

            // A 200-pixel top gap is set on the final row, for example index 4 of a five-item
            // array, and the other margins stay zero.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = 0;
            int topMargin = 200;
            int rightMargin = 0;
            int bottomMargin = 0;
            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

            convertView.setLayoutParams(params);
        } else if (convertView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            // a recycled last row gives its margin back
            ((LinearLayout.LayoutParams) convertView.getLayoutParams()).topMargin = 0;
        }


        TextView item = (TextView) convertView.findViewById(R.id.item);
        TextView badge = (TextView) convertView.findViewById(R.id.badge);
        ImageView img = (ImageView) convertView.findViewById(R.id.icon);

        // A fresh database helper and query run on every bind, so the badge count follows the
        // current promotion data.
        DatabaseOperations op = new DatabaseOperations(new DatabaseHelper(getContext()));
        ArrayList promo = op.getPromoDetails();
        // The match ignores case, so "My Promotions" gets the badge; with 3 stored promotions the
        // badge shows "3", and with none it is hidden.
        if(getItem(position).itemname.toLowerCase().contains("promotion")){
            if (promo.size() > 0) {
                badge.setText(promo.size()+"");
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        } else {
            badge.setVisibility(View.GONE);
        }

        item.setText(getItem(position).itemname);
        img.setImageResource(getItem(position).imgid);

        return convertView;
    }

    /**
     * Plain holder for one row: the drawable resource id for the icon and the label text.
     */
    public static class CustomListAdapterModel {
        public Integer imgid;
        public String itemname;

    }
}
