/*
 * A no-title dialog that asks for a door number. onCreate reads an address from the arguments, and
 * onCreateView shows it. Save wraps the typed door number in an Intent and passes it to the
 * listener registered through setOnSetResultListener, then closes the dialog. Cancel just closes
 * it. The listener is held only in a field, so it must be set on this instance before Save is
 * tapped.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import base.OnSetResult;

import com.eurosofttech.kingscars.R;

public class DoorNo extends DialogFragment implements View.OnClickListener {

    public static final String KEY_DOOR_NUMBER = "keyDoorNumber";

    private OnSetResult mListener;
    /**
     * The empty default leaves the address view with its layout text when no arguments were
     * supplied.
     */
    private String mAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);

        if (getArguments() != null) {
            // The same key carries the incoming address and, on save, the outgoing door number.
            mAddress = getArguments().getString(KEY_DOOR_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.door_dialog, container, false);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        if (!mAddress.isEmpty()) {
            TextView text = view.findViewById(R.id.txtAddress);
            text.setText(mAddress);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            // The text is taken exactly as typed, so an empty string is passed on if nothing was
            // entered.
            String doorNumber = ((TextView) getView().findViewById(R.id.txtDoorNo)).getText().toString();
            Intent intent = new Intent();
            intent.putExtra(KEY_DOOR_NUMBER, doorNumber);
            // With no listener registered, the result is dropped, but the dialog still closes.
            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();
        } else if (view.getId() == R.id.btnCancel) {
            dismiss();
        }
    }

    public void setOnSetResultListener(OnSetResult listener) {
        mListener = listener;
    }
}
