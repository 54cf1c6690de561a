/*
 * Adapts a list of location entries into two-line rows with an icon, using a view holder to reuse
 * inflated rows. The constructors set up the plain mode, a favourites display mode that prefers
 * the door number, and a mode opened from favourites where the icon becomes a delete button. In
 * that last mode a tap opens a confirm dialog. On confirming, the favourite name at the row's
 * position is removed from the database, and an optional delegate is asked to refresh. Text,
 * colours, font and sizes are applied again on every bind.
 */
package base.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.LocAndField;
import base.newui.HomeFragment2;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;

import java.util.ArrayList;
import java.util.List;

public class NewBookingDetailsAdaptor extends ArrayAdapter<LocAndField> {
    /**
     * When true, rows with a non-empty door number show the door number and address in upper case.
     */
    boolean isFav = false;
    /**
     * When true, the row icon is replaced with a delete button that removes the favourite.
     */
    boolean isComingFromFav = false;
    private MainBookingsAdapter.RefreshDelegate mDelegate;
    /**
     * Drawable resource id shown as the row icon unless delete mode replaces it.
     */
    private int mDrawable;
    Context context;
    /**
     * The same list given to the superclass; getView and getCount read it directly.
     */
    List<LocAndField> objects;

    /**
     * Plain mode with both flags false and no refresh delegate.
     */
    public NewBookingDetailsAdaptor(Context ctx, List<LocAndField> list, int dr) {
        super(ctx, android.R.layout.simple_list_item_2, android.R.id.text1, list);
        this.context = ctx;
        this.mDrawable = dr;
        this.objects = list;
    }

    public NewBookingDetailsAdaptor(Context ctx, List<LocAndField> list, int dr, boolean isFav) {
        super(ctx, android.R.layout.simple_list_item_2, android.R.id.text1, list);
        this.context = ctx;
        this.mDrawable = dr;
        this.objects = list;
        this.isFav = isFav;
    }

    /**
     * Full form; the delegate may be null, and then deleting refreshes nothing.
     */
    public NewBookingDetailsAdaptor(Context ctx, List<LocAndField> list, int dr, boolean isFav, boolean isComingFromFav, MainBookingsAdapter.RefreshDelegate mDelegate) {
        super(ctx, android.R.layout.simple_list_item_2, android.R.id.text1, list);
        this.context = ctx;
        this.mDrawable = dr;
        this.objects = list;
        this.isFav = isFav;
        this.isComingFromFav = isComingFromFav;
        this.mDelegate = mDelegate;
    }

    /**
     * Favourite names are reloaded from the database on each bind; the delete handler uses the
     * list and position of the row's latest bind.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArrayList favlist = new DatabaseOperations(new DatabaseHelper(this.context)).getFavAdressNames();
        final ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with no parent, so the root layout parameters from the row XML are not
            // applied.
            convertView = inflater.inflate(R.layout.childlist_item, null);
            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.imageView = (ImageView) convertView.findViewById(R.id.drwIcon);
            holder.imageView.setImageResource(this.mDrawable);
            // The delete listener is attached only when the view is first inflated, so it reads
            // the position and names from the holder, which every bind updates.
            if (this.isComingFromFav) {
                // In favourites mode the icon becomes a delete button
                holder.imageView.setImageResource(R.drawable.ic_delete_forever_black_24dp);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Chain of setters on the warning dialog; confirm deletes, cancel just
                        // closes it.
                        new SweetAlertDialog(NewBookingDetailsAdaptor.this.context, SweetAlertDialog.WARNING_TYPE).setTitleText("Are you sure?").setContentText("You want to delete this location from favourites!").setCancelText("No").setConfirmText("Yes").showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new SweetAlertDialog(NewBookingDetailsAdaptor.this.context, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Deleted!").setContentText("Location has been deleted!").show();
                                // The name is taken from the favourites list at the same index as
                                // the row, for example row 2 deletes favlist.get(2).
                                new DatabaseOperations(new DatabaseHelper(NewBookingDetailsAdaptor.this.context)).DeleteFavouriteADD((String) holder.favlist.get(holder.position));
                                // The delegate lets the screen that owns the adapter reload its
                                // data after the database change.
                                if (NewBookingDetailsAdaptor.this.mDelegate != null) {
                                    NewBookingDetailsAdaptor.this.mDelegate.update();
                                }
                            }

                            // The second callback form is part of the dialog listener type and has
                            // no effect here.
                            public void onClick(SweetAlertDialog sDialog, String s) {
                            }
                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }

                            public void onClick(SweetAlertDialog sweetAlertDialog, String s) {
                            }
                        }).show();
                    }
                });
            }
            // The holder is stored on the view so a recycled row can skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;
        holder.favlist = favlist;
        // The door-number layout is used only when favourites mode is on and the door number is
        // non-null and non-empty; a favourite with door "12" and field "High St" shows "12" over
        // "HIGH ST".
        if (!this.isFav || this.objects.get(position).getDoorNo() == null || this.objects.get(position).getDoorNo().equals("")) {
            if (this.objects.get(position).getSubAddress() != null) {
                holder.text1.setText(this.objects.get(position).getField());
                holder.text2.setText(this.objects.get(position).getSubAddress());
            } else {
                // Without a sub-address, the helper splits the field text, and its first two
                // entries become the heading and the subtext.
                String[] arr = HomeFragment2.getFilteredAddress(this.objects.get(position).getField());
                holder.text1.setText(arr[0]);
                holder.text2.setText(arr[1]);
            }
        } else {
            holder.text1.setText(this.objects.get(position).getDoorNo().toUpperCase());
            holder.text2.setText(this.objects.get(position).getField().toUpperCase());
        }
        // Styling runs on every bind so reused rows never keep another row's look.
        holder.text1.setTextColor(this.context.getResources().getColor(R.color.text_heading));
        holder.text2.setTextColor(this.context.getResources().getColor(R.color.subtext_color));
        Typeface typeTextView = ResourcesCompat.getFont(this.context, R.font.seguisb);
        holder.text1.setTypeface(typeTextView);
        holder.text2.setTypeface(typeTextView);
        holder.text1.setTextSize(14.0f);
        holder.text2.setTextSize(12.0f);
        // This later call decides text2's final colour, overriding the subtext colour set above.
        holder.text2.setTextColor(this.context.getResources().getColor(R.color.txt_color_light));
        return convertView;
    }

    /**
     * Returns the backing list itself, so changes to it show up in this adapter.
     */
    public List<LocAndField> getitemList() {
        return this.objects;
    }

    /**
     * The count comes from the stored list, which is the same list the superclass holds.
     */
    public int getCount() {
        return this.objects.size();
    }

    /**
     * Cached row views, plus the position and favourite names of the row's most recent bind, which
     * the delete handler reads.
     */
    private class ViewHolder {
        int position;
        ArrayList favlist;
        ImageView imageView;
        TextView text1;
        TextView text2;
    }
}
