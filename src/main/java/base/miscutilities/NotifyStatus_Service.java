/*
 * Runs a background poll loop. onStartCommand posts the service itself to a main-thread Handler,
 * and run starts a StatusTask. The task's doInBackground asks the server about each active booking
 * and writes status and fare changes to the database. Its onPostExecute, back on the main thread,
 * notifies for each change and then either schedules the next run after POLL_MILLIS or stops the
 * service. Polls never overlap, because the next run is posted only after the previous task
 * finishes. onDestroy ends the loop by clearing isRunning, which run and onPostExecute both check,
 * and by removing the pending callback.
 */
package base.miscutilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import base.BookingCompletedListner;
import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.BookingsActivity;
import base.mainactivities.MainActivityNew;
import base.newui.HomeFragment;

import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;

/**
 * Polls GetJobStatusWithPrice for the current bookings every few seconds while any is active, as
 * the Refresh of My Bookings does: stores each new status and fare, posts the "Your booking <ref>
 * is <status>" notification and tells the main screen when a booking completes. It keeps the
 * HomeFragment.isServiceRunningInBackground flag set while it polls.
 */
public class NotifyStatus_Service extends Service implements Runnable {

    private static final String METHOD_NAME = "GetJobStatusWithPrice";
    private static final String CHANNEL_ID = "booking_status";
    /**
     * Delay from the end of one poll to the start of the next, in milliseconds. Each cycle
     * therefore takes five seconds plus however long the requests take.
     */
    private static final int POLL_MILLIS = 5000;
    /**
     * Returned from onBind. It has no methods of its own, so a client that binds gets nothing to
     * call on it.
     */
    private final IBinder mBinder = new Binder();
    private Handler handle;
    private DatabaseOperations mDatabaseOperations;
    /**
     * Read and written only on the main thread (in onStartCommand, onDestroy, run and
     * onPostExecute), so it needs no synchronisation.
     */
    private boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built on the main looper, so run, and with it AsyncTask.execute, is called on the main
        // thread as AsyncTask requires.
        handle = new Handler(Looper.getMainLooper());
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while polling does nothing, so a second startService cannot launch a
        // second loop. START_STICKY asks the system to recreate the service if it is killed.
        if (!isRunning) {
            isRunning = true;
            setRunningFlag(true);
            handle.post(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that a StatusTask already in flight stops at its own isRunning check
        // instead of posting another poll.
        isRunning = false;
        handle.removeCallbacks(this);
        setRunningFlag(false);
    }

    /**
     * One poll; the next is scheduled when this one has finished.
     */
    @Override
    public void run() {
        if (isRunning) {
            new StatusTask().execute();
        }
    }

    private void setRunningFlag(boolean running) {
        new SharedPrefrenceHelper(this).putBoolVal(HomeFragment.isServiceRunningInBackground, running);
    }

    private void notifyStatus(String refNo, String status) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so doing this
            // before every notification does no harm.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Booking status", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // MainActivityNew from here. The extra bookingfrag is set to true.
        Intent intent = new Intent(this, MainActivityNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("bookingfrag", true);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification n = builder
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Your booking " + refNo + " is " + status)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();
        // Same ids as My Bookings: each status notification replaces the previous one.
        notificationManager.notify(0, n);
        notificationManager.cancel(1);
    }

    /**
     * Asks the status of each current booking and stores what changed; returns the bookings whose
     * status changed, carrying their new status and fare.
     */
    private class StatusTask extends AsyncTask<Void, Void, ArrayList<BookingDetailsModel>> {

        @Override
        protected ArrayList<BookingDetailsModel> doInBackground(Void... voids) {
            ArrayList<BookingDetailsModel> changed = new ArrayList<>();
            // Each booking is handled inside its own try, so a failed request or a bad reply skips
            // only that booking and the rest are still polled.
            for (BookingDetailsModel booking : mDatabaseOperations.getActiveBookings()) {
                try {
                    String response = new SoapHelper.Builder(2, NotifyStatus_Service.this).setMethodName(METHOD_NAME, true)
                            .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                            .addProperty("refNo", booking.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                            .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                            .getResponse();
                    // A null reply, or one that does not start with "{", is not treated as JSON;
                    // the booking is skipped and nothing is written for it.
                    if (response == null || !response.startsWith("{")) {
                        continue;
                    }
                    JSONObject jObj = new JSONObject(response);
                    // As in BookingsActivity.updateStatusWithPrice: a non-empty DriverStatus wins.
                    String status = jObj.getString("BookingStatus");
                    if (!jObj.getString("DriverStatus").equals("")) {
                        // Only the part before the first comma is normalised; for a DriverStatus
                        // of "A,B", normaliseStatus receives "A".
                        status = BookingsActivity.normaliseStatus(jObj.getString("DriverStatus").split(",")[0]);
                    }
                    // The comparison ignores case, so a stored "Completed" against a server
                    // "completed" is not a change and posts no notification. Each booking is added
                    // at most once per poll.
                    if (!booking.getStatus().toLowerCase().equals(status.toLowerCase())) {
                        booking.setStatus(status);
                        changed.add(booking);
                    }
                    // Written even when nothing changed, so the stored status always takes the
                    // server's exact spelling and case.
                    mDatabaseOperations.UpdateBookingStatus(status, booking.getRefrenceNo());

                    String fare = BookingsActivity.serverFare(jObj.getString("Fares"));
                    // Fares are compared as floats, so "12.5" and "12.50" count as equal and cause
                    // no write. If either value does not parse, a NumberFormatException goes to
                    // the catch, after the status has already been stored.
                    if (Float.parseFloat(booking.getOneWayFare()) != Float.parseFloat(fare)) {
                        mDatabaseOperations.UpdateBookingFares(fare, booking.getRefrenceNo());
                        booking.setOneWayFare(fare);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(ArrayList<BookingDetailsModel> changed) {
            // The service was destroyed while the task ran, so the results are dropped without
            // notifying anyone or scheduling another poll.
            if (!isRunning) {
                return;
            }
            for (BookingDetailsModel booking : changed) {
                // The status is lowercased for the message; for example, a booking R1 with status
                // "Completed" gives "Your booking R1 is completed".
                notifyStatus(booking.getRefrenceNo(), booking.getStatus().toLowerCase());
                // Fires only for a completed booking and only when a main activity is registered.
                // That activity has to implement BookingCompletedListner, or the cast throws
                // ClassCastException.
                if (booking.getStatus().equalsIgnoreCase("completed") && CommonVariables.AppMainActivity != null) {
                    ((BookingCompletedListner) CommonVariables.AppMainActivity).bookingCompleted(booking);
                }
            }
            // The count is read from the database after this poll's writes, so the choice to
            // continue is based on the statuses just stored.
            if (mDatabaseOperations.getActiveBookingsCount() > 0) {
                handle.postDelayed(NotifyStatus_Service.this, POLL_MILLIS);
            } else {
                // Nothing left to watch. A bound service lives on until unbound, so the flag is
                // cleared here, letting My Bookings start it again for a new booking.
                isRunning = false;
                setRunningFlag(false);
                stopSelf();
            }
        }
    }
}
