package base.miscactivities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import base.OnSetResult;
import base.adapters.NewBookingDetailsAdaptor;
import base.miscutilities.AddressModel;

import cn.pedant.SweetAlert.SweetAlertDialog;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public class NewBookingDetails extends Fragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, OnSetResult {

    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;
    private OnSetResult mListener;
    private String ShowWhat, ShowFor;
    /**
     * Compared against "3" and "2133" in the Nearby and Address cases. The default "1" matches
     * neither, so neither of those branches is taken by default.
     */
    private String reselectType= "1";

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
           getActivity();

            // ShowWhat picks the list type. A null ShowWhat makes this switch throw; the catch
            // below absorbs it and nothing happens. An unmatched value also does nothing and
            // leaves the fragment open.
            switch (ShowWhat) {
                case "Stations":

                    Intent intent = new Intent();
                    // Station choices go back at once: result text, lat and lon, with no follow-up
                    // dialog.
                    intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                    intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    // Every path checks mListener before use, so with no listener set the fragment
                    // still closes but the selection is lost.
                    if (mListener != null) {
                        mListener.setResult(intent);
                    }
                    dismiss();

                    break;
                case "Airports":

                    Intent intent1 = new Intent();
                    intent1.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                    intent1.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    intent1.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    intent1.putExtra("keyAddressType", "Airports");


                    // Only a pickup at an airport asks for flight details. A drop-off returns
                    // intent1 at once, without the flight extras.
                    if (ShowFor.equals("Pickup")) {
                        final SweetAlertDialog pDialog= new SweetAlertDialog(getActivity(), 10)
                                .setTitleText("Flight Details")
                                .setContentText("You want to delete your work location!")
                                .setConfirmText("Done")
                                .showCancelButton(true)
                                .setCancelText("Cancel")
                                .setFlightListener(new SweetAlertDialog.OnSweetFlightListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String flightno, String comingfrom, String isOption) {
                                        // isOption "0" means the rider is already at the airport.
                                        // The flight number is then replaced by a fixed text and
                                        // is not checked.
                                        boolean isPoption = isOption.trim().equals("0");

                                        Intent intent = new Intent();
                                        if (isPoption) {
                                            intent.putExtra("keyComingFrom", comingfrom);
                                            intent.putExtra("keyFlightNo", "Already at airport.");

                                        } else {
                                            // An empty flight number keeps the dialog and this
                                            // fragment open. The return comes before any result is
                                            // sent, so the user can correct the entry.
                                            if (flightno == null || flightno.equals("")) {
                                                Toast.makeText(getActivity(), "Please enter flight no", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            intent.putExtra("keyComingFrom", comingfrom);
                                            intent.putExtra("keyFlightNo", flightno);

                                        }

                                        // The item is looked up again by the captured position
                                        // when the dialog button is pressed. If the adapter's data
                                        // changed while the dialog was open, this may pick a
                                        // different row.
                                        intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                                        intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                                        intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                                        intent.putExtra("keyAddressType", "Airports");

                                        if (mListener != null) {
                                            mListener.setResult(intent);
                                        }
                                        // The fragment is closed before the dialog's own dismissal
                                        // animation runs. Both happen only after the listener has
                                        // received the result.
                                        dismiss();
                                        sweetAlertDialog.dismissWithAnimation();

                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    // The plain confirm listener only closes the dialog. The
                                    // result for an airport pickup comes solely from the flight
                                    // listener above.
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String strnotes) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Cancelling an airport pickup sends no result, so the
                                        // caller keeps its previous value.
                                        sweetAlertDialog.cancel();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                    }


                                });
                        pDialog.show();

                    } else {
                        if (mListener != null) {
                            mListener.setResult(intent1);
                        }
                        dismiss();
                    }

                    break;
                case "Favourites":
                    Intent intent2 = new Intent();
                    intent2.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());


                    intent2.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    intent2.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    // Favourites always send an empty door number, so listeners that read
                    // keyDoorNumber get a value on this path too.
                    intent2.putExtra("keyDoorNumber", "");
                    if (mListener != null) {
                        mListener.setResult(intent2);
                    }
                    dismiss();

                    break;
                case "Nearby":

                    // The position is copied into a local so the dialog callbacks below can
                    // capture it.
                    int posNearBy = position;
                    // A field that starts with a digit, or any field while reselectType is "3",
                    // skips the door-number prompt and drops to the reselectType checks below.
                    // charAt(0) throws on an empty field; the outer catch swallows that, so the
                    // tap does nothing and no result is sent.
                    if (!Character.isDigit(mNewBookingDetailsAdaptor.getItem(posNearBy).getField().charAt(0)) && !reselectType.equals("3")) {
                        if (ShowFor.equals("Pickup")) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 6)
                                    .setTitleText("Add Door Number")
                                    .setContentText("You want to delete your work location!")
                                    .setConfirmText("Done")
                                    .setCancelText("Cancel")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String doorNumber) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            Intent intent = new Intent();
                                            // items stored without coordinates are looked up by their text
                                            if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The geocoder may return null, for example after
                                                    // the caught IOException, or an empty list. In
                                                    // either case lat and lon stay "null" and that text
                                                    // is what the result carries.
                                                    if (address != null && !address.isEmpty()) {
                                                        // This AddressModel is created and thrown away; only
                                                        // the setLat and setLon calls below change any
                                                        // state.
                                                        new AddressModel(address.get(0), "Address");
                                                        // The geocoded coordinates are written back into the
                                                        // adapter item, so a later tap on the same row skips
                                                        // the lookup. They are stored as strings to match
                                                        // the "null" check above.
                                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }


                                            // Nearby pickup results join the field and the
                                            // sub-address with one space. The Address case sends
                                            // the field alone, so listeners get different "result"
                                            // shapes for the two lists.
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField()+" "+mNewBookingDetailsAdaptor.getItem(posNearBy).getSubAddress());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());


                                            // The door number is passed through exactly as typed,
                                            // including an empty string. No check is made here.
                                            intent.putExtra("keyDoorNumber", doorNumber);
                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                        }
                                    });
                            pDialog.show();
                        } else {
                            // A non-pickup Nearby choice returns at once, with no door-number
                            // extra.
                            final Intent homeAddressIntent = new Intent();
                            if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                                 Geocoder coder = new Geocoder(getActivity());
                                 List<Address> address = null;
                                String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                                String[] parts = field.split("");
                                  if(Pattern.compile("").matcher(field).find()){
                                    try {
                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (address != null && !address.isEmpty()) {
                                        new AddressModel(address.get(0), "Address");
                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                    }

                                }
                            }


                            homeAddressIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField()+" "+mNewBookingDetailsAdaptor.getItem(posNearBy).getSubAddress());
                            homeAddressIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                            homeAddressIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());
                            if (mListener != null) {
                                mListener.setResult(homeAddressIntent);
                            }
                            dismiss();
                        }
                    } else if (reselectType.equals("2133")) {

                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 9)
                                .setTitleText("Add Via Details")
                                .setContentText("You want to delete your work location!")
                                .setConfirmText("Done")
                                .showCancelButton(false)
                                .setViaDetailListener(new SweetAlertDialog.OnSweetViaDetailListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String viaNo1, String viaNo2) {
                                        sweetAlertDialog.dismissWithAnimation();

                                        Intent intent = new Intent();

                                        if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                                            Geocoder coder = new Geocoder(getActivity());
                                            List<Address> address = null;
                                            String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                                            String[] parts = field.split("");
                                            if(Pattern.compile("").matcher(field).find()){
                                                try {
                                                    address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (address != null && !address.isEmpty()) {
                                                    new AddressModel(address.get(0), "Address");
                                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                                }

                                            }

                                        }
                                        intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField());
                                        intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                                        intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());


                                        // vianame always starts with "|" and then joins the two
                                        // via values with "|". Both empty gives "||", which
                                        // matches what the skip paths below send.
                                        intent.putExtra("vianame", "|" + viaNo1 + "|" + viaNo2);

                                        if (mListener != null) {
                                            mListener.setResult(intent);
                                        }
                                        dismiss();
                                    }


                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                    }
                                });
                        pDialog.show();
                    } else {

                        Intent intent3 = new Intent();
                        if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                            Geocoder coder = new Geocoder(getActivity());
                            List<Address> address = null;
                            String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                            String[] parts = field.split("");
                            if(Pattern.compile("").matcher(field).find()){
                                try {
                                    address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (address != null && !address.isEmpty()) {
                                    new AddressModel(address.get(0), "Address");
                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                }

                            }

                        }
                        intent3.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField());
                        intent3.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                        intent3.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());
                        if (mListener != null) {
                            mListener.setResult(intent3);
                        }
                        dismiss();
                    }

                    break;
                case "Address":
                    // The position is copied into a local so the dialog callbacks can capture it.
                    int pos = position;

                    // Same rule as the Nearby case: a field starting with a digit, or reselectType
                    // "3", skips the notes prompt. An empty field throws here, is swallowed by the
                    // outer catch, and no result is delivered.
                    if (!Character.isDigit(mNewBookingDetailsAdaptor.getItem(pos).getField().charAt(0)) && !reselectType.equals("3")) {
                        if (ShowFor.equals("Pickup")) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 6)

                                    .setTitleText("Add Pickup Notes")

                                    .setContentText("You want to delete your work location!")
                                    .setConfirmText("Done")
                                    .setCancelText("Skip")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String strnotes) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            // The pickup notes typed in the dialog travel under
                                            // the keyDoorNumber key, the same key that the Nearby
                                            // door number uses.
                                            intent.putExtra("keyDoorNumber", strnotes);

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                            // Skipping the notes still returns the chosen address,
                                            // with an empty keyDoorNumber. Both cancel overloads
                                            // do the same, so either callback the dialog fires
                                            // gives the same result.
                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("keyDoorNumber", "");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("keyDoorNumber", "");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                    });
                            pDialog.show();
                        } else {
                            // A non-pickup Address choice returns directly, with no notes extra.
                            Intent addressIntent = new Intent();
                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                Geocoder coder = new Geocoder(getActivity());
                                List<Address> address = null;
                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                String[] parts = field.split("");
                                if(Pattern.compile("").matcher(field).find()){
                                    try {
                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (address != null && !address.isEmpty()) {
                                        new AddressModel(address.get(0), "Address");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                    }

                                }

                            }
                            addressIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                            addressIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                            addressIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());

                            if (mListener != null) {
                                mListener.setResult(addressIntent);
                            }
                            dismiss();
                        }
                    } else {
                        // The via prompt is reached only on this digit-first or reselectType-"3"
                        // branch. Any other value sends the address with no vianame.
                        if (reselectType.equals("2133")) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 9)
                                    .setTitleText("Add Via Details")
                                    .setContentText("You want to delete your work location!")
                                    .setConfirmText("Done")
                                    .setCancelText("Skip")
                                    .showCancelButton(true)
                                    .setViaDetailListener(new SweetAlertDialog.OnSweetViaDetailListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String viaNo1, String viaNo2) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            Intent intent = new Intent();

                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }

                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("vianame", "|" + viaNo1 + "|" + viaNo2);

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }


                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            // "||" is the same shape as two empty via values, so a
                                            // listener cannot tell a skip from two blank entries.
                                            intent.putExtra("vianame", "||");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("vianame", "||");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }
                                    });
                            pDialog.show();
                        }else{


                            Intent intent3 = new Intent();
                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                Geocoder coder = new Geocoder(getActivity());
                                List<Address> address = null;
                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                String[] parts = field.split("");
                                if(Pattern.compile("").matcher(field).find()){
                                    try {
                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (address != null && !address.isEmpty()) {
                                        new AddressModel(address.get(0), "Address");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                    }

                                }

                            }
                            intent3.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                            intent3.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                            intent3.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                            if (mListener != null) {
                                mListener.setResult(intent3);
                            }
                            dismiss();
                        }
                    }
                    break;

                // Stores return the field and coordinates as stored, with no geocoding and no
                // extra keys.
                case "Stores":

                    Intent intent3 = new Intent();
                    intent3.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                    intent3.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    intent3.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    if (mListener != null) {
                        mListener.setResult(intent3);
                    }
                    dismiss();


                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
