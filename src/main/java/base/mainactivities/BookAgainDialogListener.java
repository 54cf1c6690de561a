/*
 * Handles the choice made in a two-item dialog about an existing booking by filling a
 * caller-supplied Bundle with that booking's model and flags, then showing the caller-supplied
 * ReviewBooking fragment over the whole content view with a custom animation and a back stack
 * entry. The Bundle is changed in place, so keys put by the caller stay in it.
 */
package base.mainactivities;

import android.content.DialogInterface;
import android.os.Bundle;

import base.newui.ReviewBooking;

import com.eurosofttech.kingscars.R;

class BookAgainDialogListener implements DialogInterface.OnClickListener {
	final BookingActionListener bookingAction;
	final Bundle argsBook;
	final ReviewBooking bookAgain;
	
	BookAgainDialogListener (BookingActionListener bookingActionListener, 
			Bundle args, ReviewBooking reviewBooking) {
		bookingAction = bookingActionListener;
		argsBook = args;
		bookAgain = reviewBooking;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only item indexes 0 and 1 do anything; any other value, such as a dialog button code,
		// falls through with no effect.
		switch (which) {
		// Item 0 opens the review read-only.
		case 0:
			argsBook.putSerializable("keyReviewBundle", bookingAction.model);
			argsBook.putBoolean("keyReviewOnly", true);
			argsBook.putBoolean("AgainBooking", true);
			bookAgain.setArguments(argsBook);
			bookingAction.adapter.fragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
					.add(android.R.id.content, bookAgain).addToBackStack(null).commit();
			break;
		// Item 1 sets the reverse flag and leaves the review editable.
		case 1:
			argsBook.putBoolean("ReverseBooking", true);
			argsBook.putBoolean("AgainBooking", true);
			argsBook.putSerializable("keyReviewBundle", bookingAction.model);
			argsBook.putBoolean("keyReviewOnly", false);
			bookAgain.setArguments(argsBook);
			bookingAction.adapter.fragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
					.add(android.R.id.content, bookAgain).addToBackStack(null).commit();
			break;
		}
	}
}
