/*
 * Lists vehicle fares from an AnyVehicleFareModel list passed under KEY_FARE_LIST, alongside a
 * BookingDetailsModel passed under "keyReviewBundle". If either is missing or of the wrong type,
 * the fragment pops the back stack. Each row shows the vehicle name, capacities, an image fetched
 * by vehicle name, and single and return fares. The radio buttons record the journey choice on
 * that row's fare model. Tapping the row copies that vehicle's details into the shared booking
 * model and shows ReviewBooking on top, with a back stack entry.
 */
package base.miscactivities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.miscutilities.AnyVehicleFareModel;
import base.miscutilities.BookingDetailsModel;
import base.newui.ReviewBooking;

import com.eurosofttech.kingscars.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AllVehicleFares extends Fragment implements View.OnClickListener{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_all_vehicle_fares, container, false);

        if (getArguments() != null) {
            try {
                Log.e("TAG", "ID IS " + v.getId());
                // An argument that is not an ArrayList, or a booking that is not a
                // BookingDetailsModel, throws ClassCastException, which the catch below handles by
                // dismissing.
                ArrayList<AnyVehicleFareModel> fareModels = (ArrayList<AnyVehicleFareModel>) getArguments().getSerializable(KEY_FARE_LIST);
                mBookingModel = (BookingDetailsModel) getArguments().getSerializable("keyReviewBundle");
                // On this path the inflated view is still returned and still gets the
                // touch-consuming listener. Only the list and back button are left unset.
                if (fareModels == null || mBookingModel == null) {
                    dismiss();
                } else {
                    ListView lst = (ListView) v.findViewById(R.id.listAvailableVehicle);
                    AnyVehicleFareAdapter adapter = new AnyVehicleFareAdapter(getActivity(), android.R.layout.simple_list_item_1, fareModels);
                    lst.setAdapter(adapter);
                    v.findViewById(R.id.imgBack).setOnClickListener(this);
                }
                // consume touches so they don't reach the views underneath
                v.setOnTouchListener(new View.OnTouchListener(){

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } catch (ClassCastException e) {
                e.printStackTrace();
                dismiss();
            }
        } else {
            dismiss();
        }
        return v;
    }
    /**
     * One booking instance is shared by every row click. Each click overwrites its car, fare and
     * journey fields before it is put into the ReviewBooking bundle.
     */
    private BookingDetailsModel mBookingModel;
    /**
     * A single adapter instance is the click listener for all four clickable views in every row.
     * The row position travels in each view's tag.
     */
    private class AnyVehicleFareAdapter extends ArrayAdapter<AnyVehicleFareModel> implements View.OnClickListener {
        SharedPreferences sp;
        public AnyVehicleFareAdapter(Context context, int resource, List<AnyVehicleFareModel> objects) {
            super(context, resource, objects);
            // Default shared preferences supply the currency symbol for every fare label, falling
            // back to "£" when it is unset.
            sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Listeners are attached only when a row is first inflated. Recycled rows keep them,
            // and the tags are reset on every bind below so clicks resolve to the row's current
            // position.
            if (v == null) {
                LayoutInflater li = getActivity().getLayoutInflater();
                v = li.inflate(R.layout.anyvehicle_list_layout, parent, false);
                v.findViewById(R.id.btnBookNow).setOnClickListener(this);
                v.findViewById(R.id.rdoOneWay).setOnClickListener(this);
                v.findViewById(R.id.rdoReturn).setOnClickListener(this);
                v.findViewById(R.id.mainContainer).setOnClickListener(this);
            }
            v.findViewById(R.id.btnBookNow).setTag(position);
            v.findViewById(R.id.mainContainer).setTag(position);
            v.findViewById(R.id.rdoOneWay).setTag(position);
            v.findViewById(R.id.rdoReturn).setTag(position);
            // Builds the image file name from the vehicle name. "Saloon / Estate" becomes "Saloon
            // _ Estate", then "Saloon___Estate", and loads imageURL + "Saloon___Estate.jpg".
            String carimge=getItem(position).getName();
            carimge = carimge.replaceAll("/", "_");
            carimge = carimge.replaceAll(" ", "_");
            Log.e("Tag","Car After "+carimge);
            TextView textView=(TextView) v.findViewById(R.id.txtCarName);
            textView.setText(getItem(position).getName());
            textView=(TextView) v.findViewById(R.id.txtPassengers);
            textView.setText(getItem(position).getTotalPassengers());
            textView=(TextView) v.findViewById(R.id.txtSuitCases);
            textView.setText(getItem(position).getSuitCase());
            textView=(TextView) v.findViewById(R.id.txtLuggages);
            textView.setText(getItem(position).getHandLuggagese());
            ImageView imageView=(ImageView) v.findViewById(R.id.carimg);
            // Picasso fetches the image asynchronously into this row's ImageView.
            Picasso.with(parent.getContext())
                    .load(imageURL+carimge+".jpg")
                    .into(imageView);
            ((TextView) v.findViewById(R.id.txtReturnFare)).setText(sp.getString("CurrencySymbol", "£")+" "+getItem(position).getReturnFare());
            ((TextView) v.findViewById(R.id.txtOneWayFare)).setText(sp.getString("CurrencySymbol", "£")+" "+getItem(position).getSingleFare());
            ((TextView) v.findViewById(R.id.txtReturnFare)).setText(sp.getString("CurrencySymbol", "£")+" "+getItem(position).getReturnFare());
            ((TextView) v.findViewById(R.id.txtOneWayFare)).setText(sp.getString("CurrencySymbol", "£")+" "+getItem(position).getSingleFare());
            return v;
        }

        @Override
        public void onClick(View v) {
            try {
                // Tags hold boxed Integer positions set in getView. The (int) cast unboxes them to
                // index into the adapter's list.
                if(v.getId()==R.id.mainContainer) {
                    ReviewBooking fragment = new ReviewBooking();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keyReviewOnly", false);
                    Log.e("Tag","Car clicking "+getItem((int)v.getTag()).getName());
                    String car = (getItem((int) v.getTag())).getName();
                    oneWayFare = getItem((int) v.getTag()).getSingleFare();
                    returnFare = getItem((int) v.getTag()).getReturnFare();
                    oneWayFare=getItem((int) v.getTag()).getSingleFare();
                    returnFare=getItem((int) v.getTag()).getReturnFare();
                    String passengers = getItem((int) v.getTag()).getTotalPassengers();
                    String luggages = getItem((int) v.getTag()).getSuitCase();
                    String handLuggages = getItem((int) v.getTag()).getHandLuggagese();
                    // 1 = one way, 2 = return
                    int journyType = getItem((int) v.getTag()).isOneWayFareCheaked() ? 1 : 2;
                    mBookingModel.setCar(car);
                    mBookingModel.setOneWayFare(oneWayFare);
                    mBookingModel.setReturnFare(returnFare);
                    mBookingModel.setPassengers(passengers);
                    mBookingModel.setluggages(luggages);
                    mBookingModel.setHandluggages(handLuggages);
                    mBookingModel.setJournyType(journyType);
                    bundle.putSerializable("keyReviewBundle", mBookingModel);
                    fragment.setArguments(bundle);
                    // The review screen is added over android.R.id.content rather than replacing
                    // this fragment. With addToBackStack, pressing back removes it and shows this
                    // list again.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                            .add(android.R.id.content, fragment, null).addToBackStack(null).commit();

                }else if(v.getId()==R.id.rdoOneWay) {
                    RadioButton radioButton = (RadioButton) v;
                    // The checked state goes onto the row's fare model, and the row click later
                    // reads it back through isOneWayFareCheaked to choose the journey type.
                    radioButton.setChecked(true);
                    getItem((int) v.getTag()).setOneWayFareCheaked(true);
                } else if (v.getId() == R.id.rdoReturn) {
                    RadioButton radioButton = (RadioButton) v;
                    radioButton.setChecked(true);
                    getItem((int) v.getTag()).setReturnFareCheaked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pops the most recent back stack entry. This removes this fragment only when it was the last
     * one added with addToBackStack.
     */
    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    public static final String KEY_FARE_LIST = "keyFareList";
    /**
     * These defaults are replaced by the tapped vehicle's fares on each row click.
     */
    String oneWayFare="0.00";
    String returnFare="0.00";
    /**
     * Vehicle images are looked up under the "vehicles/" path of the shared images base URL.
     */
    String imageURL=base.CommonVariables.IMAGES_URL + "vehicles/";
    @Override
    public void onClick(View v) {
        // The fragment-level listener handles only the back image. Row clicks go to the adapter's
        // own onClick.
        if (v.getId() == R.id.imgBack) {
            dismiss();
        }
    }
}
