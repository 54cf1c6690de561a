// Stand-in replacement for cn.pedant.SweetAlert.SweetAlertDialog, the modified SweetAlert fork the
// app was built with: a Dialog with a title, a text and confirm/cancel buttons, plus by type an
// icon, a progress wheel or input fields (6 = one text, 9 = two via details, 10 = flight details).
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;
    // The fork's input types; callers pass them as plain numbers.
    private static final int INPUT_TYPE = 6;
    private static final int VIA_DETAIL_TYPE = 9;
    private static final int FLIGHT_TYPE = 10;

    private final int mAlertType;
    private String mTitleText;
    private String mContentText;
    private String mConfirmText = "OK";
    private String mCancelText = "Cancel";
    private boolean mShowCancel;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;
    private OnSweetFlightListener mFlightListener;
    private OnSweetViaDetailListener mViaDetailListener;
    private final ProgressHelper mProgressHelper = new ProgressHelper();

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private Button mConfirmButton;
    private Button mCancelButton;
    private EditText mInput;
    private EditText mViaInput1;
    private EditText mViaInput2;
    private EditText mFlightNoInput;
    private EditText mComingFromInput;
    private CheckBox mAtAirport;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);

        // Called instead of the one above by the confirm button of a text input dialog (type 6).
        void onClick(SweetAlertDialog sweetAlertDialog, String inputText);
    }

    public interface OnSweetFlightListener {
        // flag is "0" when the rider is already at the airport, "1" otherwise.
        void onClick(SweetAlertDialog sweetAlertDialog, String flightNo, String comingFrom, String flag);
    }

    public interface OnSweetViaDetailListener {
        void onClick(SweetAlertDialog sweetAlertDialog, String viaDetail1, String viaDetail2);
    }

    // Colours the progress wheel of a PROGRESS_TYPE dialog.
    public static class ProgressHelper {
        private ProgressBar mProgressBar;
        private int mRimColor;

        public void setRimColor(int color) {
            mRimColor = color;
            updateProgressBar();
        }

        private void setProgressBar(ProgressBar progressBar) {
            mProgressBar = progressBar;
            updateProgressBar();
        }

        private void updateProgressBar() {
            if (mProgressBar != null && mRimColor != 0) {
                mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(mRimColor));
            }
        }
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        mAlertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        mTitleTextView = (TextView) findViewById(R.id.sweet_title_text);
        mContentTextView = (TextView) findViewById(R.id.sweet_content_text);
        mConfirmButton = (Button) findViewById(R.id.sweet_confirm_button);
        mCancelButton = (Button) findViewById(R.id.sweet_cancel_button);
        mInput = (EditText) findViewById(R.id.sweet_input);
        mViaInput1 = (EditText) findViewById(R.id.sweet_via_input1);
        mViaInput2 = (EditText) findViewById(R.id.sweet_via_input2);
        mFlightNoInput = (EditText) findViewById(R.id.sweet_flight_no);
        mComingFromInput = (EditText) findViewById(R.id.sweet_coming_from);
        mAtAirport = (CheckBox) findViewById(R.id.sweet_at_airport);
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        };
        mConfirmButton.setOnClickListener(buttonListener);
        mCancelButton.setOnClickListener(buttonListener);

        ImageView icon = (ImageView) findViewById(R.id.sweet_icon);
        if (mAlertType == ERROR_TYPE) {
            icon.setImageResource(R.drawable.sweet_icon_error);
            icon.setVisibility(View.VISIBLE);
        } else if (mAlertType == SUCCESS_TYPE) {
            icon.setImageResource(R.drawable.sweet_icon_success);
            icon.setVisibility(View.VISIBLE);
        } else if (mAlertType == WARNING_TYPE) {
            icon.setImageResource(R.drawable.sweet_icon_warning);
            icon.setVisibility(View.VISIBLE);
        } else if (mAlertType == PROGRESS_TYPE) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.sweet_progress);
            progressBar.setVisibility(View.VISIBLE);
            mProgressHelper.setProgressBar(progressBar);
            findViewById(R.id.sweet_buttons).setVisibility(View.GONE);
        }
        // The input types show their fields in place of the content text.
        if (mAlertType == INPUT_TYPE) {
            mInput.setVisibility(View.VISIBLE);
        } else if (mAlertType == VIA_DETAIL_TYPE) {
            findViewById(R.id.sweet_via_inputs).setVisibility(View.VISIBLE);
        } else if (mAlertType == FLIGHT_TYPE) {
            findViewById(R.id.sweet_flight_inputs).setVisibility(View.VISIBLE);
        }
        updateViews();
    }

    private boolean isInputType() {
        return mAlertType == INPUT_TYPE || mAlertType == VIA_DETAIL_TYPE || mAlertType == FLIGHT_TYPE;
    }

    private void updateViews() {
        if (mTitleTextView == null) {
            return;
        }
        showText(mTitleTextView, mTitleText);
        showText(mContentTextView, isInputType() ? null : mContentText);
        mConfirmButton.setText(mConfirmText);
        mCancelButton.setText(mCancelText);
        mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        updateViews();
        return this;
    }

    // Naming the cancel button also shows it.
    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        mShowCancel = true;
        updateViews();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mShowCancel = show;
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setFlightListener(OnSweetFlightListener listener) {
        mFlightListener = listener;
        return this;
    }

    public SweetAlertDialog setViaDetailListener(OnSweetViaDetailListener listener) {
        mViaDetailListener = listener;
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public void dismissWithAnimation() {
        // Dismisses at once, with no closing animation, unlike the library, which first plays the
        // dialog's exit animation and dismisses only when it ends.
        dismiss();
    }

    private void onButtonClick(View v) {
        if (v == mConfirmButton) {
            // The via and flight types hand their fields to their own listener; the confirm
            // listener is then not called.
            if (mAlertType == VIA_DETAIL_TYPE && mViaDetailListener != null) {
                mViaDetailListener.onClick(this, mViaInput1.getText().toString(), mViaInput2.getText().toString());
            } else if (mAlertType == FLIGHT_TYPE && mFlightListener != null) {
                mFlightListener.onClick(this, mFlightNoInput.getText().toString(),
                        mComingFromInput.getText().toString(), mAtAirport.isChecked() ? "0" : "1");
            } else if (mConfirmClickListener == null) {
                dismissWithAnimation();
            } else if (mAlertType == INPUT_TYPE) {
                mConfirmClickListener.onClick(this, mInput.getText().toString());
            } else {
                mConfirmClickListener.onClick(this);
            }
        } else if (v == mCancelButton) {
            if (mCancelClickListener == null) {
                // With no cancel listener this stub calls cancel(), so any OnCancelListener set on
                // the dialog also fires, while the library instead calls dismissWithAnimation()
                // here.
                cancel();
            } else {
                mCancelClickListener.onClick(this);
            }
        }
    }
}
