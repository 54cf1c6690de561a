package base.newui;

import android.location.Address;
import android.view.View;

import base.adapters.ViaListViewAdapter;
import base.miscutilities.AddressModel;

import com.support.google.GeocoderHelperClass;

import java.util.List;

/**
 * Receives geocoder results for the map centre and updates the pickup labels and pin overlays on
 * the owning HomeFragment.
 */
class HomeFragmentGeocodeListener implements GeocoderHelperClass.SetResult {
    final HomeFragment this$0;

    HomeFragmentGeocodeListener(HomeFragment homeFragment) {
        this.this$0 = homeFragment;
    }

    @Override
    public void onGetResult(List<Address> list) {
        // A result that arrives just after an address was picked is ignored once, so the picked
        // address is not overwritten; the flag is cleared for the next lookup.
        if (this.this$0.isAddressSelected) {
            this.this$0.isAddressSelected = false;
        } else if (list == null || list.size() <= 0 || !this.this$0.isAdded()) {
            if (this.this$0.isAdded()) {
                this.this$0.mFromText.setVisibility(View.GONE);
                this.this$0.mFromSubText.setText("Cannot find address. Please check internet connection.");
                this.this$0.imgGetQuote.setVisibility(View.GONE);
                this.this$0.pickdone.setVisibility(View.VISIBLE);
                this.this$0.nopin.setVisibility(View.VISIBLE);
                this.this$0.noareapin.setVisibility(View.GONE);
                this.this$0.marker_center_pin.setVisibility(View.GONE);
                this.this$0.mCurrentAddressType = HomeFragment.AddressLocationType.Pickup;
            }
            this.this$0.mCurrentLocation = null;
        } else {
            // Only the first candidate address is used.
            this.this$0.pickup = ViaListViewAdapter.getAddressAsString(list.get(0));
            if (this.this$0.pickup != null && !this.this$0.pickup.isEmpty()) {
                if (this.this$0.pickup == null || this.this$0.pickup.equals("null") || this.this$0.pickup.equals("")) {
                    this.this$0.mFromText.setVisibility(View.GONE);
                    this.this$0.mFromSubText.setText("Unable to find address. Please try again");
                    if (this.this$0.mFromSubText.getVisibility() == View.GONE) {
                        this.this$0.mFromSubText.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                // The coordinates stored here are those from before this result; latpick and
                // longpick are replaced from the address further down.
                this.this$0.driverlat = String.valueOf(this.this$0.latpick);
                this.this$0.driverlog = String.valueOf(this.this$0.longpick);
                this.this$0.latdriver = String.valueOf(this.this$0.latpick);
                this.this$0.longdriver = String.valueOf(this.this$0.longpick);
                if (this.this$0.mFromText.getVisibility() == View.GONE) {
                    this.this$0.mFromText.setVisibility(View.VISIBLE);
                }
                if (this.this$0.pickup.contains(",")) {
                    // Splitting with a limit of 2 keeps everything after the first comma together,
                    // so "12 High St, Town, County" shows "12 High St" and " Town, County".
                    String[] split = this.this$0.pickup.split(",", 2);
                    this.this$0.mFromText.setText(split[0]);
                    if (split.length <= 1 || split[1] == null || split[1].equals("")) {
                        this.this$0.mFromSubText.setVisibility(View.GONE);
                    } else {
                        this.this$0.mFromSubText.setText(split[1]);
                        if (this.this$0.mFromSubText.getVisibility() == View.GONE) {
                            this.this$0.mFromSubText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    this.this$0.mFromText.setText(this.this$0.pickup);
                    this.this$0.mFromSubText.setVisibility(View.GONE);
                }
                this.this$0.mCurrentLocation = new AddressModel(list.get(0), "Address");
                this.this$0.latpick = this.this$0.mCurrentLocation.address.getLatitude();
                this.this$0.longpick = this.this$0.mCurrentLocation.address.getLongitude();
                // For an address in the UK the pickup is accepted and m_runnable is re-posted;
                // removing it first keeps only one pending run.
                if (this.this$0.isLocInUk(this.this$0.pickup)) {
                    this.this$0.imgGetQuote.setVisibility(View.GONE);
                    this.this$0.pickdone.setVisibility(View.VISIBLE);
                    this.this$0.mCurrentAddressType = HomeFragment.AddressLocationType.Pickup;
                    if (this.this$0.handle != null) {
                        this.this$0.handle.removeCallbacks(this.this$0.m_runnable);
                        this.this$0.handle.post(this.this$0.m_runnable);
                        return;
                    }
                    return;
                }
                // Outside the UK the out-of-area pin is shown and the centre marker hidden.
                this.this$0.imgGetQuote.setVisibility(View.GONE);
                this.this$0.pickdone.setVisibility(View.VISIBLE);
                this.this$0.nopin.setVisibility(View.GONE);
                this.this$0.noareapin.setVisibility(View.VISIBLE);
                this.this$0.marker_center_pin.setVisibility(View.GONE);
                this.this$0.mCurrentAddressType = HomeFragment.AddressLocationType.Pickup;
                return;
            }
            return;
        }
    }
}
