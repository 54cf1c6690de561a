/*
 * A click listener tied to one BookingConfirmed fragment: any click starts MainActivityNew through
 * that fragment, with the boolean extra "bookingConfirmed" set to true.
 */
package base.miscactivities;

import android.content.Intent;
import android.view.View;

import base.mainactivities.MainActivityNew;

class BookingConfirmedClickListener implements View.OnClickListener {

    final BookingConfirmed bookingConfirmed;

    BookingConfirmedClickListener(BookingConfirmed bookingConfirmed) {
        this.bookingConfirmed = bookingConfirmed;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(bookingConfirmed.getActivity(), MainActivityNew.class);
        intent.putExtra("bookingConfirmed", true);
        bookingConfirmed.startActivity(intent);
    }
}
