/*
 * Callback interface that hands a completed booking's details model to a listener.
 */
package base;

import base.miscutilities.BookingDetailsModel;

public interface BookingCompletedListner {
        void bookingCompleted(BookingDetailsModel model);
}
