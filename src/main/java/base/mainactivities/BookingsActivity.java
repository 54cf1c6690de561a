/*
 * Shows the customer's bookings in two tabs, current (active) and history, read from the local
 * database through DatabaseOperations and drawn by MainBookingsAdapter. On creation it either
 * downloads the whole booking list once from the server and replaces the local table, or goes
 * straight into a loop that re-reads the database every 5 seconds by posting the fragment itself
 * as a Runnable. The refresh button polls the server for each active booking on a worker thread
 * and writes status and fare changes back to the database. When a status changes, it plays a tone
 * and, if the app is not in the foreground, posts a notification. A rating dialog with tip
 * selection stores feedback under per-reference keys in SharedPrefrenceHelper and sends it with
 * SubmitFeedback. Fields are the shared state: showWhat picks the tab, mAdapter is reused across
 * refreshes, status and refNo carry the last change to the notification, and ratings, feedbacktxt
 * and tipFares carry dialog input to the upload.
 */
package base.mainactivities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.adapters.MainBookingsAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.feedbackinformation;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.BookingModel;
import base.miscutilities.NotifyStatus_Service;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.eurosofttech.kingscars.R;
import com.google.gson.Gson;
import com.support.parser.SoapHelper;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Implements Runnable so the fragment itself can be posted to a Handler as the periodic refresh
 * task, and OnClickListener so one onClick handles the menu, refresh and both tab headers.
 */
public class BookingsActivity extends Fragment implements View.OnClickListener, Runnable {


    /**
     * 0 selects current bookings and any other value selects history; refresh, refreshHistory and
     * onPause read it, and it is passed to each adapter they create.
     */
    public int showWhat = 0;
    /**
     * Tab header texts and their underline views, set in onCreateView; onClick recolours them and
     * swaps which underline is visible.
     */
    TextView curr;
    View CurLine;
    View hisLine;
    TextView hisTab;
    Context mContext;
    private MainBookingsAdapter mAdapter;
    private ListView expandableList;
    private DatabaseOperations mDatabaseOperations;
    /**
     * Set true in onCreateView and false in onDestroy; run() reposts itself only while this is
     * true, so clearing it ends the 5-second loop after the tick already queued.
     */
    private boolean isRunning;
    SharedPrefrenceHelper mHelper;
    private SharedPreferences sp;
    TextView notfound;
    SettingsModel Mmodel;
    String Appname;
    /**
     * Reset at the start of each polling pass and set when any booking's server status differs
     * from the stored one; status and refNo are overwritten on every change, so with several
     * changes in one pass the notification names only the last one.
     */
    boolean IsStatusChanged = false;
    String refNo, status;
    MediaPlayer mplay;
    List<String> listmessang;
    /**
     * Fare tracking written on the polling thread: fares_old and fares_updated hold the stored and
     * server values, and refNo_updated holds the booking whose fare was written; the posted
     * runnable and the finally block clear them again.
     */
    private String fares_current, fares_compare, fares_old, fares_updated;
    private String refNo_current, refNo_updated;
    /**
     * Static and assigned in onCreateView before any poll can run; both polling methods read it,
     * while the two AsyncTask classes declare their own METHOD_NAME that shadows it inside them.
     */
    private static String METHOD_NAME;
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            }

        }
    };
    /**
     * Latches after the first fare written in a polling pass, so later bookings in the same pass
     * keep their stored fare until the next pass.
     */
    private boolean fares_changed;
    private int journyType;
    LinearLayout rootView;
    /**
     * Starts at 2 and is overwritten by the rating bar listener; SubmitFeedback reads it from this
     * field rather than from the dialog.
     */
    int ratings = 2;
    String feedbacktxt = "";
    /**
     * The chosen or typed tip without its currency symbol; it stays empty until the user acts on
     * the tip row, and an empty or non-numeric value is skipped when parsed.
     */
    String tipFares = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        // The inflated root is returned, while the field of the same name keeps only the inner
        // rootLyt layout.
        View rootView = inflater.inflate(R.layout.bookings_activity, container, false);
        this.rootView = rootView.findViewById(R.id.rootLyt);
        expandableList = (ListView) rootView.findViewById(R.id.expandableListView1);
        curr = (TextView) rootView.findViewById(R.id.currTab);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Mmodel = new SharedPrefrenceHelper(getActivity()).getSettingModel();
        // The application context is kept so that ForegroundCheckTask, started from the polling
        // thread, has a context to query the ActivityManager with.
        mContext = getActivity().getApplicationContext();
        // The tone played once per polling pass that finds a changed status.
        mplay = MediaPlayer.create(getActivity(), R.raw.messagetune);
        hisTab = rootView.findViewById(R.id.HistoryTab);
        CurLine = rootView.findViewById(R.id.currLine);
        hisLine = rootView.findViewById(R.id.HistoryLine);
        notfound = rootView.findViewById(R.id.notfound);
        // On first creation mHelper is null; showRatingsDialogue reads it before its own null
        // check, so it relies on this assignment.
        if (mHelper == null) {
            mHelper = new SharedPrefrenceHelper(getActivity());
        }
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));

        // Starts the status service only when the helper flag says it is not running and at least
        // one active booking exists, then asks the host to bind it; the cast requires the host
        // activity to be MainActivityNew.
        if (!mHelper.getBoolVal(HomeFragment.isServiceRunningInBackground) && mDatabaseOperations.getActiveBookingsCount() > 0) {
            getActivity().startService(new Intent(getActivity(), NotifyStatus_Service.class));
            ((MainActivityNew) getActivity()).bindServiceWithActivity();
        }

        // Both polling methods read this static, so it must be set before the refresh button can
        // start a poll.
        METHOD_NAME = "GetJobStatusWithPrice";
        try {
            Appname = getString(R.string.app_name);
            rootView.findViewById(R.id.menu_btn).setOnClickListener(this);
            rootView.findViewById(R.id.btnRefresh).setOnClickListener(this);
            rootView.findViewById(R.id.currTab).setOnClickListener(this);
            rootView.findViewById(R.id.HistoryTab).setOnClickListener(this);
            mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));

            ArrayList<BookingDetailsModel> completedBookings = mDatabaseOperations.getCompletedBookings();
            if (completedBookings.size() > 0) {
                String rate = mHelper.getVal("isfeedback_" + completedBookings.get(0).getRefrenceNo());
                if (rate.equals("1")) {

                }
            }
            // Must be true before the first post of this runnable, otherwise run() would refresh
            // once and never repost.
            isRunning = true;
            // The download runs only when the list has not been loaded yet (ISBOOKINGLOADED
            // missing or "0") and syncing is on (syncBookings is "1"); getBookingsList posts this
            // runnable in onPostExecute, so either branch ends in the refresh loop.
            if (sp.getString("ISBOOKINGLOADED", "0").equals("0") && sp.getString("syncBookings", "0").equals("1") ) {
                new getBookingsList().execute();

            } else {
                // Queued on the main thread rather than called directly, so the first refresh runs
                // after onCreateView has returned.
                new Handler().post(this);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }


    /**
     * Builds a new adapter on every call, unlike refresh, which reuses mAdapter; the rows go
     * inside a one-element outer list, which is the shape MainBookingsAdapter takes, and the view
     * parameter is not read.
     */
    private void refreshHistory(View view) {
        try {

            ArrayList<ArrayList<BookingDetailsModel>> mBookingsItems = new ArrayList<>();
            ArrayList<BookingDetailsModel> mCurrentBookings = new ArrayList<BookingDetailsModel>();
            ArrayList<BookingDetailsModel> mHistoryBookings = new ArrayList<BookingDetailsModel>();
            if (showWhat == 0) {
                mBookingsItems.clear();
                mCurrentBookings = mDatabaseOperations.getActiveBookings();

                mBookingsItems.add(mCurrentBookings);

            } else {
                mBookingsItems.clear();
                mHistoryBookings = mDatabaseOperations.getHistoryBookings();

                mBookingsItems.add(mHistoryBookings);

            }


            // Index 0 is the single group; when it is empty the list is hidden and the notfound
            // text is shown instead of an adapter.
            if (mBookingsItems.get(0).size() > 0) {
                if (expandableList.getVisibility() == View.GONE) {
                    expandableList.setVisibility(View.VISIBLE);
                }
                if (notfound.getVisibility() == View.VISIBLE) {
                    notfound.setVisibility(View.GONE);
                }
                // The delegate lets the adapter ask for a reload from the database after one of
                // its own actions, and it goes through refresh, so the adapter assigned here is
                // then updated in place.
                mAdapter = new MainBookingsAdapter(mBookingsItems, getActivity(), new MainBookingsAdapter.RefreshDelegate() {
                    @Override
                    public void update() {
                        refresh(getView());
                    }
                }, showWhat);
                // Assigning mAdapter here makes later refresh calls, including the 5-second loop,
                // push rows into this adapter, which was built with the current showWhat.
                expandableList.setAdapter(mAdapter);
            } else {
                if (expandableList.getVisibility() == View.VISIBLE) {
                    expandableList.setVisibility(View.GONE);
                }
                if (notfound.getVisibility() == View.GONE) {
                    notfound.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Called by run() every 5 seconds, by the adapter delegate, after each poll and on switching
     * to the current tab. It builds an adapter only when mAdapter is null and otherwise passes the
     * new rows to updateChildItems, so the attached adapter is kept between ticks.
     */
    private void refresh(View view) {
        try {

            ArrayList<ArrayList<BookingDetailsModel>> mCBookings = new ArrayList<>();
            if (showWhat == 0) {

                mCBookings.clear();
                mCBookings.add(mDatabaseOperations.getActiveBookings());

            } else {


                mCBookings.clear();
                mCBookings.add(mDatabaseOperations.getHistoryBookings());
            }


            if (mCBookings.get(0).size() > 0) {
                if (expandableList.getVisibility() == View.GONE) {
                    expandableList.setVisibility(View.VISIBLE);
                }
                if (notfound.getVisibility() == View.VISIBLE) {
                    notfound.setVisibility(View.GONE);
                }
                if (mAdapter == null) {
                    mAdapter = new MainBookingsAdapter(mCBookings, getActivity(), new MainBookingsAdapter.RefreshDelegate() {
                        @Override
                        public void update() {
                            refresh(getView());
                        }
                    }, showWhat);
                    // A newly built adapter is attached when the current tab is shown, or on the
                    // history tab only when its count differs from the number of history rows.
                    if (showWhat == 0 || mAdapter.getCount() != mCBookings.get(0).size()) {
                        expandableList.setAdapter(mAdapter);
                    }
                } else {
                    // On the history tab this is the adapter built by refreshHistory, so each tick
                    // feeds it history rows; it keeps the showWhat it was constructed with, which
                    // is why onClick nulls mAdapter before returning to the current tab.
                    mAdapter.updateChildItems(mCBookings);
                }
            } else {
                // With no rows the old adapter stays assigned but hidden; it is updated again once
                // rows reappear.
                if (expandableList.getVisibility() == View.VISIBLE) {
                    expandableList.setVisibility(View.GONE);
                }
                if (notfound.getVisibility() == View.GONE) {
                    notfound.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Returns 1 when the pickup time, parsed with CommonVariables.getDateFormat(2), is later than
     * the present moment plus one day, and 0 otherwise or on a parse failure; it does not count
     * days. Example: a pickup 30 hours ahead gives 1 and one 20 hours ahead gives 0.
     */
    private int DaysBetween(String pickDate) {

        int daysBetween = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(CommonVariables.getDateFormat(2), Locale.US);
            // The calendar belongs to this freshly created format and is mutated by setTime, which
            // is why a new format is made on each call.
            Calendar Scal = format.getCalendar();
            Scal.setTime(format.parse(pickDate));
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            if (Scal.after(tomorrow)) {

//                Returns true if this Calendar represents a time after the time represented by the specified Object.
                daysBetween = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return daysBetween;
    }

    /**
     * Status-only poll: the response is either a comma-separated string whose first field is the
     * status, or the bare status. The lock is held only while the thread is created and started,
     * and the polling itself runs outside it.
     */
    private synchronized void updateStatus(final ArrayList<BookingDetailsModel> mBookings) {


        try {
            // Created on the calling main thread, so the runnable posted from the worker thread
            // runs the refresh on the UI thread.
            final Handler mHandler = new Handler();
            // Shown before the thread starts and dismissed both in the posted runnable and in the
            // finally block, so a failed pass still removes it.
            final ProgressDialog mDialog = new ProgressDialog(getActivity());

            mDialog.setMessage("Please Wait..");
            mDialog.setTitle("Updating Status");
            mDialog.show();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        IsStatusChanged = false;
                        for (BookingDetailsModel bookingsParent : mBookings) {
                            // One blocking SOAP call per booking, made in list order on this
                            // worker thread; a thrown exception ends the loop for the remaining
                            // bookings.
                            String response = new SoapHelper.Builder(2, getActivity()).setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", bookingsParent.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();

                            if (response != null && !response.isEmpty()) {
                                // For example "Arrived,…" yields "Arrived"; the comparison ignores
                                // case, but the database receives the field in its original case.
                                if (response.contains(",")) {
                                    String[] splited = response.split(",");

                                    if (!(bookingsParent.getStatus().toLowerCase()).equals(splited[0].toLowerCase())) {
                                        IsStatusChanged = true;
                                        status = splited[0].toLowerCase().toString();
                                        refNo = bookingsParent.getRefrenceNo();
                                    }

                                    // Written even when it equals the stored status.
                                    mDatabaseOperations.UpdateBookingStatus(splited[0], bookingsParent.getRefrenceNo());

                                } else {

                                    if (!(bookingsParent.getStatus().toLowerCase()).equals(response.toLowerCase())) {
                                        IsStatusChanged = true;
                                        status = response.toLowerCase().toString();
                                        refNo = bookingsParent.getRefrenceNo();
                                    }
                                    mDatabaseOperations.UpdateBookingStatus(response, bookingsParent.getRefrenceNo());

                                }
                            }
                        }

                        // get() blocks this worker thread until the foreground check's background
                        // step finishes; the notification itself is decided in onPostExecute on
                        // the main thread.
                        if (IsStatusChanged) {
                            mplay.start();
                            new ForegroundCheckTask().execute(mContext).get();
                        }
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Runs on the main thread through mHandler, so the list is
                                        // rebuilt only after every booking in the pass has been
                                        // written.
                                        refresh(getView());
                                        mDialog.dismiss();

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mDialog != null)
                            mDialog.dismiss();
                    }

                }
            });
            thread.start();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts notification id 0 using the last changed refNo and status, for example "Your booking
     * 123 is arrived"; tapping it opens MainActivityNew with the extra "bookingfrag" set to true,
     * and the notification removes itself when tapped.
     */
    public void NotificationBuilder() {

        Intent intent = new Intent(getActivity(), MainActivityNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("bookingfrag", true);
        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        Notification n;
        n = new Notification.Builder(getActivity())
                .setContentTitle(Appname)
                .setContentText("Your booking " + refNo + " is " + status)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();

        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, n);
        // Also removes any notification this app shows under id 1.
        notificationManager.cancel(1);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against running after the fragment has been detached, when getResources would
        // fail.
        if(getActivity() != null && getResources() != null) {
            // Resets the tab that is not selected to the text_heading colour.
            if (showWhat == 0) {
                hisTab.setTextColor(getResources().getColor(R.color.text_heading));
            } else {
                curr.setTextColor(getResources().getColor(R.color.text_heading));

            }
        }
    }

    /**
     * The poll used by the refresh button. It handles only JSON object responses, which carry
     * BookingStatus, Fares, DriverStatus and Listener, and skips any other non-empty response. A
     * non-empty DriverStatus wins over BookingStatus as the source of the new status, and the
     * server fare is compared with the stored one.
     */
    private synchronized void updateStatusWithPrice(final ArrayList<BookingDetailsModel> mBookings) {

        try {
            final Handler mHandler = new Handler();
            final ProgressDialog mDialog = new ProgressDialog(getActivity());

            mDialog.setMessage("Please Wait..");
            mDialog.setTitle("Updating Status");
            mDialog.show();
            Thread thread = new Thread(new Runnable() {


                @Override
                public void run() {
                    try {

                        IsStatusChanged = false;

                        for (BookingDetailsModel bookingsParent : mBookings) {
                            // These fragment fields are rewritten for each booking from the worker
                            // thread; refNo_current is the key used in the database writes below.
                            journyType = bookingsParent.getJournyType();
                            refNo_current = bookingsParent.getRefrenceNo();
                            String response = new SoapHelper.Builder(2, getActivity()).setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", bookingsParent.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();

                            if (response != null && !response.isEmpty()) {

                                // getString throws JSONException when a key is missing, which ends
                                // the loop for the remaining bookings and skips both the tone and
                                // the posted refresh.
                                if (response.startsWith("{")) {
                                    JSONObject jObj = new JSONObject(response.toString());
                                    int len = jObj.length();

                                    String _buttonsstatus = jObj.getString("BookingStatus");
                                    // Index order is fixed: 0 BookingStatus, 1 Fares, 2
                                    // DriverStatus, 3 Listener; the get(…) calls below depend on
                                    // it.
                                    listmessang = new ArrayList<String>();
                                    listmessang.add(jObj.getString("BookingStatus"));
                                    listmessang.add(jObj.getString("Fares"));
                                    listmessang.add(jObj.getString("DriverStatus"));
                                    listmessang.add(jObj.getString("Listener"));

                                    if (!(listmessang.get(2).equals(""))) {
                                        String[] splited = listmessang.get(2).split(",");
                                        // Only the first comma field is used, spelled the stored
                                        // way: "onroute,…" becomes "ONROUTE" and "declined,…"
                                        // becomes "Cancelled".
                                        splited[0] = normaliseStatus(splited[0]);

                                        if (!(bookingsParent.getStatus().toLowerCase()).equals(splited[0].toLowerCase())) {
                                            IsStatusChanged = true;
                                            status = splited[0].toLowerCase().toString();
                                            refNo = bookingsParent.getRefrenceNo();
                                        }

                                        mDatabaseOperations.UpdateBookingStatus(splited[0], refNo_current);

                                    } else {

                                        // _buttonsstatus is the same BookingStatus value as
                                        // listmessang.get(0), so the value compared and the value
                                        // written agree.
                                        if (!(bookingsParent.getStatus().toLowerCase()).equals(_buttonsstatus.toLowerCase())) {
                                            IsStatusChanged = true;
                                            status = _buttonsstatus.toLowerCase().toString();
                                            refNo = bookingsParent.getRefrenceNo();
                                        }
                                        mDatabaseOperations.UpdateBookingStatus(listmessang.get(0), refNo_current);

                                    }


                                    //fetching fares from server and comparing with exciting fare from local database
                                    fares_current = bookingsParent.getOneWayFare();
                                    // serverFare drops one trailing zero ("12.50" becomes "12.5"),
                                    // and both sides are then compared as floats; a non-numeric
                                    // fare throws NumberFormatException, which ends the pass
                                    // through the outer catch.
                                    fares_compare = serverFare(listmessang.get(1));
                                    float leaveFaresOLd = Float.parseFloat(fares_current);
                                    float leaveFarecompare = Float.parseFloat(fares_compare);

                                    // Example: stored "10" and server "12.00" give "12.0", so 10.0
                                    // differs from 12.0 and the fare is updated; stored "12.5"
                                    // against server "12.50" compares equal, so nothing is
                                    // written.
                                    if (leaveFaresOLd != leaveFarecompare) {
                                        // Only the first differing booking in a pass is written,
                                        // because fares_changed stays true until the reset after
                                        // the pass.
                                        if (!fares_changed) {
                                            fares_old = fares_current;
                                            fares_updated = fares_compare;
                                            refNo_updated = refNo_current;
                                            try {
                                                mDatabaseOperations.UpdateBookingFares(fares_updated, refNo_updated);
                                                // Set only after the database write succeeds, so a
                                                // failed write leaves the next differing booking
                                                // free to try.
                                                fares_changed = true;
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }


                                }
                            }

                        }

                        if (IsStatusChanged) {
                            mplay.start();
                            new ForegroundCheckTask().execute(mContext).get();
                        }
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        refresh(getView());
                                        mDialog.dismiss();
                                        // Cleared after the list shows the new fare, so the next
                                        // pass can write a fare again.
                                        if (fares_updated != null) {
                                            fares_old = null;
                                            fares_updated = null;
                                            refNo_updated = null;
                                            fares_changed = false;
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mDialog != null)
                            mDialog.dismiss();
                        // The finally block also clears the fields when an exception skipped the
                        // posted runnable; it may run before that runnable, which then finds
                        // fares_updated already null.
                        if (fares_updated != null) {
                            fares_old = null;
                            fares_updated = null;
                            refNo_updated = null;
                            fares_changed = false;
                        }
                    }

                }
            });
            thread.start();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The DriverStatus token in the stored spelling (see updateStatusWithPrice); shared with
     * NotifyStatus_Service.
     */
    public static String normaliseStatus(String status) {
        // Matching ignores case and covers only four tokens; any other value comes back unchanged
        // in its original case ("Pending" stays "Pending"), and a null argument throws
        // NullPointerException.
        if (status.toLowerCase().equals("declined")) {
            status = "Cancelled";
        } else if (status.toLowerCase().equals("onroute")) {
            status = "ONROUTE";
        } else if (status.toLowerCase().equals("arrived")) {
            status = "ARRIVED";
        } else if (status.toLowerCase().equals("completed")) {
            status = "COMPLETED";
        }
        return status;
    }

    /**
     * The server's Fares text as updateStatusWithPrice compares it (one trailing '0' dropped;
     * throws when the last character is not a digit); shared with NotifyStatus_Service.
     */
    public static String serverFare(String fares) {
        // Only the last character is inspected and at most one zero is removed: "25.00" becomes
        // "25.0" and "25.05" is returned as is; an empty string throws
        // StringIndexOutOfBoundsException.
        int number = (Integer.parseInt(fares.substring(fares.length() - 1)));
        if (number == 0) {
            return fares.substring(0, fares.length() - 1);
        } else {
            return fares;
        }
    }

    @Override
    public void onClick(View v) {

        try {

            // The cast requires the host activity to be MainActivityNew, which owns the drawer.
            if (v.getId() == R.id.menu_btn) {

                ((MainActivityNew) getActivity()).toggleDrawer();

            }
            if (v.getId() == R.id.currTab) {
                // The selected tab gets img_avatar, the other disable_text, and only the selected
                // tab's underline is visible; onPause later restores the unselected one to
                // text_heading.
                hisTab.setTextColor(getResources().getColor(R.color.disable_text));
                curr.setTextColor(getResources().getColor(R.color.img_avatar));
                CurLine.setVisibility(View.VISIBLE);
                hisLine.setVisibility(View.INVISIBLE);
                showWhat = 0;
                // The history tab's adapter is dropped, so refresh builds one for current bookings.
                mAdapter = null;
                refresh(getView());
            }

             // This check is separate from the currTab one above but joined to btnRefresh by else;
             // the ids differ, so only one branch acts per click.
             if (v.getId() == R.id.HistoryTab) {
                curr.setTextColor(getResources().getColor(R.color.disable_text));
                hisTab.setTextColor(getResources().getColor(R.color.img_avatar));
                hisLine.setVisibility(View.VISIBLE);
                CurLine.setVisibility(View.INVISIBLE);
                showWhat = 1;
                // refreshHistory leaves its new adapter in mAdapter, so the 5-second loop keeps
                // updating it with history rows while this tab is shown.
                refreshHistory(getView());
            } else if (v.getId() == R.id.btnRefresh) {
                // The button polls active bookings only, through the JSON-with-price variant; the
                // list it passes is fixed for the whole pass.
                ArrayList<BookingDetailsModel> mCurrentBookings = mDatabaseOperations.getActiveBookings();

                updateStatusWithPrice(mCurrentBookings);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop stops at its next tick, since run() reposts only while isRunning is true; a
        // callback already queued still runs once.
        isRunning = false;
    }

    /**
     * Each tick re-reads the database through refresh and reposts itself after 5000 ms. It runs on
     * the main thread because every post comes from there, so each new Handler uses the main
     * looper.
     */
    @Override
    public void run() {
        try {

            refresh(getView());
            ArrayList<BookingDetailsModel> mCurrentBookings = mDatabaseOperations.getActiveBookings();
            Log.e("ACTIVITY", "Calling");
            if (isRunning) {
                Handler h = new Handler();
                h.postDelayed(this, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds a non-cancelable rating dialog for one booking and returns it already shown. Driver
     * and vehicle details come from helper keys suffixed with the booking reference (drvRating_,
     * driverImage_, driverName_, vehDetails_). Done stores rating, feedback and tip locally and
     * starts SubmitFeedback, while Skip only sets isfeedback_<ref> to "1".
     */
    public Dialog showRatingsDialogue(final BookingDetailsModel mBookingDetails) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rating_dialogue);
        final ScaleRatingBar ratingBar = (ScaleRatingBar) dialog.findViewById(R.id.simpleRatingBar);

        final TextView donefeedback = (TextView) dialog.findViewById(R.id.donefeedback);
        TextView ref = (TextView) dialog.findViewById(R.id.txtReference);

        TextView fare = (TextView) dialog.findViewById(R.id.fare_text);
        TextView drating = (TextView) dialog.findViewById(R.id.JT_drating);

        TextView vehName = (TextView) dialog.findViewById(R.id.JT_vehname);
        TextView vehPlate = (TextView) dialog.findViewById(R.id.JT_vehplate);
        TextView drivername = (TextView) dialog.findViewById(R.id.rat_drvName);
        ImageView driverphoto = (ImageView) dialog.findViewById(R.id.rat_drvImg);
        // Reads mHelper before the null check further down, so it needs mHelper already set, as
        // onCreateView does.
        String driverRating = mHelper.getVal("drvRating_" + mBookingDetails.getRefrenceNo());
        if (driverRating != null && !driverRating.equals("")) {
            drating.setVisibility(View.VISIBLE);
            drating.setText(driverRating);
        } else {
            drating.setVisibility(View.GONE);
        }
        ref.setText("Booking Ref: " + mBookingDetails.getRefrenceNo());
        final EditText feedbackedit = (EditText) dialog.findViewById(R.id.feedbackinp);
        // The currency symbol comes from the default preferences, with "£" used when none is
        // stored.
        fare.setText(sp.getString("CurrencySymbol", "£") + " " + mBookingDetails.getOneWayFare());
        if (mHelper == null) {
            mHelper = new SharedPrefrenceHelper(getActivity());
        }

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        String driverImge = mHelper.getVal("driverImage_" + mBookingDetails.getRefrenceNo());

        Glide.with(getActivity()).load(driverImge).placeholder(R.drawable.bc_driver_img).into(driverphoto);
        String drivername_saved = mHelper.getVal("driverName_" + mBookingDetails.getRefrenceNo());
        String vehdetails_saved = mHelper.getVal("vehDetails_" + mBookingDetails.getRefrenceNo());
        // vehDetails is pipe-separated. Example: "Saloon|ab12-cd|Prius" has three parts, and the
        // dash split of part 1 gives plate "(AB12)" and name "PRIUS CD". A two-part value
        // "Saloon|ab-12" shows "Saloon\nPlate No: ab12". A value without a pipe throws on
        // split[1], and the catch leaves both texts unset.
        if (!vehdetails_saved.equals("")) {

            String[] split = vehdetails_saved.split("\\|");
            try {
                if (split.length > 2) {
                    String[] splitedDash = split[1].split("-");
                    vehName.setText(split[0].toUpperCase());
                    if (splitedDash.length == 2) {
                        vehName.setText(split[2].toUpperCase() + " " + splitedDash[1].toUpperCase());
                    } else if (splitedDash.length >= 3) {
                        vehName.setText(split[2].toUpperCase() + " " + splitedDash[1].toUpperCase() + " " + splitedDash[2].toUpperCase());
                    } else {
                        vehName.setText(split[2].toUpperCase());
                    }
                    vehPlate.setText("(" + splitedDash[0].toUpperCase() + ")");
                } else {
                    vehName.setText(split[0] + "\nPlate No: " + split[1].replace("-", ""));
                }
            } catch (Exception ignored) {
            }
        } else {
            dialog.findViewById(R.id.vehDetails).setVisibility(View.GONE);
        }
        if (drivername_saved.equals("")) {
            drivername.setVisibility(View.GONE);
        } else {
            drivername.setText(drivername_saved);
        }

        donefeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both values go into fragment fields because SubmitFeedback reads them from
                // there, so they must be assigned before execute.
                feedbacktxt = feedbackedit.getText().toString();
                mHelper.putIntVal("rating_" + mBookingDetails.getRefrenceNo(), ratings);
                mHelper.putVal("feedback_" + mBookingDetails.getRefrenceNo(), feedbacktxt);
                try {
                    // A tip is stored only if it parses and is positive. A preset such as "£2"
                    // is kept without its currency symbol, as "2".
                    float tipValue = Float.parseFloat(tipFares.trim());
                    if (tipValue > 0) {
                        // Stored with two decimals, for example "2" becomes "2.00"; a non-positive
                        // or unparsable tip stores nothing.
                        mHelper.putVal("tipfare_" + mBookingDetails.getRefrenceNo(), String.format("%.2f", Float.parseFloat(tipFares)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The isfeedback_ flag is not set here; SubmitFeedback sets it on a non-empty
                // response or when the SOAP call throws.
                new SubmitFeedback(mBookingDetails).execute();
                dialog.dismiss();

            }
        });
        TextView skipfeedback = (TextView) dialog.findViewById(R.id.skipfeedback);
        skipfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mHelper == null) {
                    mHelper = new SharedPrefrenceHelper(getActivity());
                }
                // Marks the booking as rated without sending anything to the server.
                mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
            }
        });
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar baseRatingBar, float rating) {
                // The float rating is truncated, so 3.5 is kept as 3.
                ratings = (int) rating;
            }
        });


        tip(dialog);


        dialog.show();

        return dialog;

    }

    /**
     * Wires three preset chips (1, 2 and 5 with the currency symbol), a custom entry row and a
     * total label. Every path writes tipFares, and the chip chosen last, the custom amount
     * confirmed last, or the clear action decides the submitted tip.
     */
    private void tip(Dialog dialog) {

        String currencySymbol = sp.getString("CurrencySymbol", "£");
        final String tipTn = "Tip total: " + currencySymbol;

        ((RelativeLayout) dialog.findViewById(R.id.tipRl)).setVisibility(View.VISIBLE);
        // clickTip opens the editor, editableRl holds the input with its clear and done icons, and
        // setTextRl shows the confirmed total.
        final TextView tv1 = dialog.findViewById(R.id.tip1Tv),
                tv2 = dialog.findViewById(R.id.tip2Tv),
                tv3 = dialog.findViewById(R.id.tip3Tv),
                clickTip = dialog.findViewById(R.id.clickTipTv),
                setTipTn = dialog.findViewById(R.id.setTipTv);
        EditText getTipTe = dialog.findViewById(R.id.getTipTv);
        RelativeLayout editableRl = dialog.findViewById(R.id.editableRl), setTextRl = dialog.findViewById(R.id.setTextRl);
        ImageView clearIv = dialog.findViewById(R.id.clearIv), doneIv = dialog.findViewById(R.id.doneIv);

        tv1.setText(currencySymbol + "1");
        tv2.setText(currencySymbol + "2");
        tv3.setText(currencySymbol + "5");
        setTipTn.setText(tipTn + "0");

        clickTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening custom entry deselects every preset chip and forces the soft keyboard up
                // for the input.
                setTheme(tv1, R.color.grey_background, R.color.app_black);
                setTheme(tv2, R.color.grey_background, R.color.app_black);
                setTheme(tv3, R.color.grey_background, R.color.app_black);
                clickTip.setVisibility(View.GONE);
                editableRl.setVisibility(View.VISIBLE);
                getTipTe.requestFocus();
                getTipTe.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        doneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTip.setVisibility(View.GONE);
                editableRl.setVisibility(View.GONE);
                setTextRl.setVisibility(View.VISIBLE);
                // Example: "3.5" shows "Tip total: £3.50". Empty or non-numeric text throws
                // NumberFormatException, which hides both rows and shows the link again, but
                // tipFares keeps that text and later parses are skipped.
                tipFares = getTipTe.getText().toString();
                getTipTe.setText("");
                try {
                    setTipTn.setText(tipTn + String.format("%.2f", Float.parseFloat(tipFares)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    clickTip.setVisibility(View.VISIBLE);
                    editableRl.setVisibility(View.GONE);
                    setTextRl.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped chip gets the dark background with light text and the others are
                // reset, so one preset appears selected at a time.
                setTheme(tv1, R.color.app_black, R.color.grey_background);
                setTheme(tv2, R.color.grey_background, R.color.app_black);
                setTheme(tv3, R.color.grey_background, R.color.app_black);
                setTextRl.setVisibility(View.GONE);
                clickTip.setVisibility(View.VISIBLE);
                // Stripping the symbol turns "£1" into "1", which parses later.
                tipFares = tv1.getText().toString().replace(currencySymbol, "");
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTheme(tv2, R.color.app_black, R.color.grey_background);
                setTheme(tv1, R.color.grey_background, R.color.app_black);
                setTheme(tv3, R.color.grey_background, R.color.app_black);
                setTextRl.setVisibility(View.GONE);
                clickTip.setVisibility(View.VISIBLE);
                tipFares = tv2.getText().toString().replace(currencySymbol, "");
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTheme(tv3, R.color.app_black, R.color.grey_background);
                setTheme(tv2, R.color.grey_background, R.color.app_black);
                setTheme(tv1, R.color.grey_background, R.color.app_black);
                setTextRl.setVisibility(View.GONE);
                clickTip.setVisibility(View.VISIBLE);
                tipFares = tv3.getText().toString().replace(currencySymbol, "");
            }
        });
        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTip.setVisibility(View.VISIBLE);
                editableRl.setVisibility(View.GONE);
                setTextRl.setVisibility(View.GONE);
                // "0.0" parses to 0, so neither the local store nor SubmitFeedback records a tip
                // after clearing.
                setTipTn.setText(tipTn + "0.0");
                tipFares = "0.0";
                setTheme(tv1, R.color.grey_background, R.color.app_black);
                setTheme(tv2, R.color.grey_background, R.color.app_black);
                setTheme(tv3, R.color.grey_background, R.color.app_black);
            }
        });

    }

    @SuppressLint("NewApi")
    private void setTheme(TextView tv, int bg, int text) {
        // The test is strictly greater than M, so API M itself takes the Resources branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            tv.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), bg));
            tv.setTextColor(ContextCompat.getColor(getContext(), text));
        } else {
            tv.setBackgroundTintList(getResources().getColorStateList(bg));
            tv.setTextColor(getResources().getColor(text));
        }
    }


    /**
     * Decides whether a status change needs a notification: the background step asks the
     * ActivityManager whether this app is in the foreground, and onPostExecute builds the
     * notification only when it is not.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        @Override
        protected void onPostExecute(Boolean isOnForeground) {
            super.onPostExecute(isOnForeground);
            if (!isOnForeground) {
                // NotificationBuilder calls getActivity(), so it needs the fragment still attached
                // when this runs.
                NotificationBuilder();
            }
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as background, which leads to a notification.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process whose name equals the package name and whose importance is
                // IMPORTANCE_FOREGROUND counts, so the app's default process decides.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Uploads the rating, feedback text and tip for one booking as a JSON string through the
     * SaveCustomerReviews SOAP method. isfeedback_<ref> is set to "1" on a non-empty response or
     * when the call throws, and stays unset on an empty response or an earlier failure.
     */
    private class SubmitFeedback extends
            AsyncTask<String, Void, String> {
        private static final String KEY_HASHKEY = "hashKey";
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private SweetAlertDialog mDialog;
        private String METHOD_NAME = "SaveCustomerReviews";
        private String METHOD_NAME_ALL = "SaveCustomerReviews";
        private static final String Booking_information = "jsonString";
        private BookingDetailsModel mBookingDetails;

        public SubmitFeedback(BookingDetailsModel mBookingDetails) {
            this.mBookingDetails = mBookingDetails;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                // The non-cancelable progress dialog stays up until onPostExecute, whatever the
                // result.
                mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Saving Feedback");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                try {

                    if (mHelper == null) {
                        mHelper = new SharedPrefrenceHelper(getActivity());
                    }
                    mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }

        }

        @Override
        protected String doInBackground(String... args) {

            try {

                // Replaces the fragment's shared mHelper from the background thread before reading
                // the saved settings.
                mHelper = new SharedPrefrenceHelper(getActivity());
                SettingsModel mSettingsModel = mHelper.getSettingModel();
                feedbackinformation model = new feedbackinformation();
                model.BookingReference = mBookingDetails.getRefrenceNo();
                model.ClientName = mSettingsModel.getName();
                model.Email = mSettingsModel.getEmail();
                model.Location = mBookingDetails.gettoAddress();
                model.Message = feedbacktxt;
                // ratings, feedbacktxt and tipFares are the fragment fields the dialog filled in
                // before execute.
                model.Rating = ratings;
                model.Title = mSettingsModel.getName() + "_Review From Customer App";
                try {
                    // Tip stays at the model's default unless the text parses to a positive
                    // number.
                    float tipValue = Float.parseFloat(tipFares);
                    if (tipValue > 0) {
                        model.Tip = tipValue;
                    }
                } catch (Exception ignored) {

                }
                Gson gson = new Gson();
                String JSONBooking = gson.toJson(model);
                SoapHelper.Builder builder = new SoapHelper.Builder(2, getActivity());
                // The client id goes as a long, and the hash key is the client id with the class
                // constant appended.
                builder.setMethodName(METHOD_NAME, true)
                        .addProperty(KEY_DEFAULT_CLIENT_ID, CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty(KEY_HASHKEY, CommonVariables.clientid + HASHKEY_VALUE, PropertyInfo.STRING_CLASS)
                        .addProperty(Booking_information, JSONBooking, PropertyInfo.STRING_CLASS);
                try {
                    return builder
                            .getResponse();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (mHelper == null) {
                        mHelper = new SharedPrefrenceHelper(getActivity());
                    }
                    // A thrown call still marks the booking as rated, so that booking's feedback
                    // is not sent again from here.
                    mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
                    return null;
                }
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Downloads the customer's full booking list through GetBookingsData, replaces the local
     * bookings table with it, marks ISBOOKINGLOADED, and then starts the refresh loop whatever the
     * outcome.
     */
    private class getBookingsList extends
            AsyncTask<String, Void, String> {
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private SweetAlertDialog mDialog;
        private String METHOD_NAME = "GetBookingsData";
        private static final String Booking_information = "jsonString";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Getting Booking List");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                try {

                    // Parsing is skipped when the fragment is no longer added, so the database and
                    // the loaded flag stay unchanged.
                    if (result != null && !result.isEmpty() && isAdded()) {
                        try {
                            JSONArray json = new JSONArray(result);
                            ArrayList<BookingDetailsModel> list = new ArrayList<BookingDetailsModel>();
                            for (int i = 0; i < json.length(); i++) {
                                BookingDetailsModel booking = new BookingDetailsModel();
                                JSONObject obj = json.getJSONObject(i);
                                booking.setRefrenceNo(obj.getString("Id"));
                                // PickupDateTime is split on a space into the date part and the
                                // time part; a value without a space throws at index 1, and the
                                // catch leaves the database and flag unchanged.
                                booking.setPickUpDate(obj.getString("PickupDateTime").split(" ")[0]);
                                booking.setPickUpTime(obj.getString("PickupDateTime").split(" ")[1]);
                                // Every downloaded booking is stored with journey type 2.
                                booking.setJournyType(2);
                                booking.setFromAddress(obj.getString("FromAddress"));
                                booking.settoAddress(obj.getString("ToAddress"));
                                // Door numbers use optString and become "" when absent, while
                                // every getString field must be present or the whole download is
                                // discarded.
                                booking.setFromAddressDoorNO(obj.optString("FromDoorNo"));
                                booking.settoAddressDoorNO(obj.optString("ToDoorNo"));
                                booking.setCar(obj.getString("VehicleType"));
                                booking.setOneWayFare(obj.getString("FareRate"));
                                booking.setCusomerName(obj.getString("CustomerName"));
                                booking.setCusomerMobile(obj.getString("CustomerMobileNo"));
                                booking.setCusomerEmail(obj.getString("CustomerEmail"));
                                booking.setStatus(obj.getString("StatusName"));
                                booking.setPaymentType(obj.getString("PaymentType"));
                                String ViaString = obj.optString("ViaString");
                                // Example: "1 :A>>2 :B" gives ["A", "B"], because each piece loses
                                // its 1-based "N :" prefix and any "null" text; a missing
                                // ViaString gives one empty via point.
                                String[] splitedviaString = ViaString.split(">>");
                                ArrayList<String> viapoints = new ArrayList<>();
                                for (int m = 0; m < splitedviaString.length; m++) {
                                    viapoints.add(splitedviaString[m].replace((m + 1) + " :", "").replace("null", ""));
                                }
                                booking.setViaPoints(viapoints);
                                // The return fare holds "0.00", or "Shopping Collection" when the
                                // vehicle type is that, compared ignoring case.
                                String collection = "0.00";

                                if (booking.getCar().toLowerCase().equals("shopping collection")) {
                                    collection = "Shopping Collection";
                                }

                                booking.setReturnFare(collection);

                                list.add(booking);
                            }
                            // The database changes only after every element has parsed, because
                            // the list is built first; addresses are moved to recents before the
                            // old bookings are deleted and the new ones inserted.
                            mDatabaseOperations.swapAddressToRecent();
                            mDatabaseOperations.DeleteAllBooking();
                            mDatabaseOperations.insertBulkBookings(list);
                            // commit writes at once, so the next onCreateView sees the flag and
                            // goes straight to the refresh loop.
                            sp.edit().putString("ISBOOKINGLOADED", "1").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception ignored) {

                }
            }
            // Posted whether or not the download succeeded, so the loop starts from whatever the
            // database holds.
            new Handler().post(BookingsActivity.this);
            if (mDialog != null) {
                mDialog.dismiss();
            }

        }

        @Override
        protected String doInBackground(String... args) {

            mHelper = new SharedPrefrenceHelper(getActivity());
            SettingsModel mSettingsModel = mHelper.getSettingModel();
            // The device's ANDROID_ID is sent as UniqueId.
            String android_id = Settings.Secure.getString(BookingsActivity.this.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            BookingModel model = new BookingModel();
            // The client id is narrowed to int for this model.
            model.defaultClientId = (int) CommonVariables.clientid;
            model.uniqueValue = CommonVariables.clientid + HASHKEY_VALUE;
            model.UniqueId = android_id;
            model.DeviceInfo = "Android";
            model.UserName = mSettingsModel.getName();
            model.CustomerId = mSettingsModel.getUserServerID();
            model.PhoneNo = mSettingsModel.getMobile();
            model.Email = mSettingsModel.getEmail();
            Gson gson = new Gson();
            String JSONBooking = gson.toJson(model);
            SoapHelper.Builder builder = new SoapHelper.Builder(2, getActivity());
            builder.setMethodName(METHOD_NAME, true)
                    .addProperty(Booking_information, JSONBooking, PropertyInfo.STRING_CLASS);

            try {
                return builder
                        .getResponse();


            } catch (Exception e) {
                // A failed call returns null, so onPostExecute skips parsing and only starts the
                // loop.
                e.printStackTrace();
                if (mHelper == null) {
                    mHelper = new SharedPrefrenceHelper(getActivity());
                }
                return null;
            }
        }
    }
}
