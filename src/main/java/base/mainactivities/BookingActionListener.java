/*
 * Each tap on a booking row builds a new action chooser for that booking and carries out the
 * chosen action. The list is rebuilt on every click from the default preferences and the booking's
 * feedback flag. The item handler switches on the label text, not the index, so a hidden entry
 * does not shift the other actions. Book Again opens a second dialog whose choice goes to
 * BookAgainDialogListener, which is handed this listener and its model. The other actions open the
 * lost-property screen, ask the bookings screen for a rating dialog, or store the booking in the
 * local favourites table.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import base.adapters.MainBookingsAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.MissingProperty;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.ReviewBooking;

import java.util.ArrayList;

/**
 * Click listener of one My Bookings row: offers Book Again (same or return journey, through
 * BookAgainDialogListener), Lost Property when the server allows it, Rate Driver for a completed
 * booking not yet rated, and Add to Favourites.
 */
public class BookingActionListener implements View.OnClickListener {
    /**
     * The booking behind the row: the dialog title, the rating check and every action read it.
     */
    final BookingDetailsModel model;
    final MainBookingsAdapter adapter;
    private final Context ctx;
    /**
     * Only the value 1 lets Rate Driver appear; any other value hides it even for completed
     * bookings.
     */
    private final int showWhat;

    public BookingActionListener(Context ctx, BookingDetailsModel model, MainBookingsAdapter adapter, int showWhat) {
        this.ctx = ctx;
        this.model = model;
        this.adapter = adapter;
        this.showWhat = showWhat;
    }

    @Override
    public void onClick(View v) {
        final ArrayList<String> items = new ArrayList<>();
        items.add("Book Again");
        // Lost Property is offered only when the stored "LostProperty" string is exactly "1"; a
        // missing key falls back to "0" and hides it.
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getString("LostProperty", "0").equals("1")) {
            items.add("Lost Property");
        }
        // All three must hold: showWhat is 1, the status is "completed" in any letter case, and
        // the per-booking flag is not "1". For reference ABC123 the flag key is
        // "isfeedback_ABC123".
        if (showWhat == 1 && model.getStatus().equalsIgnoreCase("completed")
                && !new SharedPrefrenceHelper(ctx).getVal("isfeedback_" + model.getRefrenceNo()).equals("1")) {
            items.add("Rate Driver");
        }
        items.add("Add to Favourites");
        new AlertDialog.Builder(ctx)
                .setTitle("Booking Ref: " + model.getRefrenceNo())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Matching on the label keeps actions correct when entries are missing.
                        // With Lost Property and Rate Driver hidden, "Add to Favourites" is at
                        // index 1 instead of 3, yet it reaches the same case.
                        switch (items.get(i)) {
                            case "Book Again":
                                // Each time a fresh Bundle and ReviewBooking are built for the
                                // nested dialog; BookAgainDialogListener decides what the same or
                                // return journey means.
                                new AlertDialog.Builder(ctx)
                                        .setTitle("Book Again")
                                        .setItems(new String[]{"Same journey", "Return journey"},
                                                new BookAgainDialogListener(BookingActionListener.this, new Bundle(), new ReviewBooking()))
                                        .setNegativeButton("Cancel", null)
                                        .show();
                                break;
                            case "Lost Property":
                                // The whole model travels as the "keyReviewBundle" extra, so
                                // BookingDetailsModel must be a type that putExtra accepts.
                                ctx.startActivity(new Intent(ctx, MissingProperty.class).putExtra("keyReviewBundle", model));
                                break;
                            case "Rate Driver":
                                // The rating dialog can only be shown from the bookings screen; if
                                // the adapter's fragment is anything else, this choice does
                                // nothing.
                                if (adapter.fragment instanceof BookingsActivity) {
                                    ((BookingsActivity) adapter.fragment).showRatingsDialogue(model);
                                }
                                break;
                            case "Add to Favourites":
                                // A new helper is created for each insert, and the toast is shown
                                // as soon as insertFavouriteBooking returns.
                                new DatabaseOperations(new DatabaseHelper(ctx)).insertFavouriteBooking(model);
                                Toast.makeText(ctx, "Booking added to favourites", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
