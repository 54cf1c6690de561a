/*
 * Turns a reverse-geocoding result into the pickup state and pickup widgets of the owning
 * HomeFragment. onGetResult reads and writes the fragment's fields directly: it sets the pickup
 * text, coordinates, current location and address type, and switches the visibility of the pickup,
 * quote and pin views. A pending isAddressSelected flag makes one result be ignored. A missing
 * result clears the current location. A usable one fills the two address lines and then shows one
 * of two pin states, depending on the fragment's isLocInUk check.
 */
package base.newui;

import android.location.Address;
import android.view.View;

import base.adapters.ViaListViewAdapter;
import base.miscutilities.AddressModel;

import com.support.google.GeocoderHelperClass;

import java.util.List;

class HomeFragmentGeocodeListener implements GeocoderHelperClass.SetResult {
    final HomeFragment fragment;

    HomeFragmentGeocodeListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onGetResult(List<Address> list) {
        // While the flag is set, this one result is dropped without touching the UI, and the flag
        // is cleared so that the next result is handled.
        if (this.fragment.isAddressSelected) {
            this.fragment.isAddressSelected = false;
        } else if (list == null || list.size() <= 0 || !this.fragment.isAdded()) {
            if (this.fragment.isAdded()) {
                this.fragment.mFromText.setVisibility(View.GONE);
                this.fragment.mFromSubText.setText("Cannot find address. Please check internet connection.");
                this.fragment.imgGetQuote.setVisibility(View.GONE);
                this.fragment.pickdone.setVisibility(View.VISIBLE);
                this.fragment.nopin.setVisibility(View.VISIBLE);
                this.fragment.noareapin.setVisibility(View.GONE);
                this.fragment.marker_center_pin.setVisibility(View.GONE);
                this.fragment.mCurrentAddressType = HomeFragment.AddressLocationType.Pickup;
            }
            this.fragment.mCurrentLocation = null;
        } else {
            // Only the first address is used; any further matches are ignored.
            this.fragment.pickup = ViaListViewAdapter.getAddressAsString(list.get(0));
            if (this.fragment.pickup != null && !this.fragment.pickup.isEmpty()) {
                // The literal text "null" is treated the same as no address.
                if (this.fragment.pickup == null || this.fragment.pickup.equals("null") || this.fragment.pickup.equals("")) {
                    this.fragment.mFromText.setVisibility(View.GONE);
                    this.fragment.mFromSubText.setText("Unable to find address. Please try again");
                    if (this.fragment.mFromSubText.getVisibility() == View.GONE) {
                        this.fragment.mFromSubText.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                // These copies are taken before latpick and longpick are overwritten below, so
                // they hold the pick coordinates from before this result.
                this.fragment.driverlat = String.valueOf(this.fragment.latpick);
                this.fragment.driverlog = String.valueOf(this.fragment.longpick);
                this.fragment.latdriver = String.valueOf(this.fragment.latpick);
                this.fragment.longdriver = String.valueOf(this.fragment.longpick);
                if (this.fragment.mFromText.getVisibility() == View.GONE) {
                    this.fragment.mFromText.setVisibility(View.VISIBLE);
                }
                // Splits only at the first comma, e.g. "12 High St, London, UK" gives "12 High St"
                // as the main line and " London, UK" as the sub line.
                if (this.fragment.pickup.contains(",")) {
                    String[] split = this.fragment.pickup.split(",", 2);
                    this.fragment.mFromText.setText(split[0]);
                    if (split.length <= 1 || split[1] == null || split[1].equals("")) {
                        this.fragment.mFromSubText.setVisibility(View.GONE);
                    } else {
                        this.fragment.mFromSubText.setText(split[1]);
                        if (this.fragment.mFromSubText.getVisibility() == View.GONE) {
                            this.fragment.mFromSubText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    this.fragment.mFromText.setText(this.fragment.pickup);
                    this.fragment.mFromSubText.setVisibility(View.GONE);
                }
                this.fragment.mCurrentLocation = new AddressModel(list.get(0), "Address");
                // The pick coordinates are replaced with those of the geocoded address.
                this.fragment.latpick = this.fragment.mCurrentLocation.address.getLatitude();
                this.fragment.longpick = this.fragment.mCurrentLocation.address.getLongitude();
                if (this.fragment.isLocInUk(this.fragment.pickup)) {
                    this.fragment.imgGetQuote.setVisibility(View.GONE);
                    this.fragment.pickdone.setVisibility(View.VISIBLE);
                    this.fragment.mCurrentAddressType = HomeFragment.AddressLocationType.Pickup;
                    // Removing any queued copy first means only one m_runnable is pending after
                    // this post.
                    if (this.fragment.handle != null) {
                        this.fragment.handle.removeCallbacks(this.fragment.m_runnable);
                        this.fragment.handle.post(this.fragment.m_runnable);
                        return;
                    }
                    return;
                }
                // Same as the accepted case, but the no-area pin is shown in place of the normal
                // flow.
                this.fragment.imgGetQuote.setVisibility(View.GONE);
                this.fragment.pickdone.setVisibility(View.VISIBLE);
                this.fragment.nopin.setVisibility(View.GONE);
                this.fragment.noareapin.setVisibility(View.VISIBLE);
                this.fragment.marker_center_pin.setVisibility(View.GONE);
                this.fragment.mCurrentAddressType = HomeFragment.AddressLocationType.Pickup;
                return;
            }
            return;
        }
    }
}
