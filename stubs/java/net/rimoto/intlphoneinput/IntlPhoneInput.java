// Stand-in replacement for IntlPhoneInput (net.rimoto.intlphoneinput): a phone number field with
// the country fixed to the United Kingdom (a "+44" label in place of the country picker). It gives
// the number in E.164 form and checks it as a UK mobile number.
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntlPhoneInput extends LinearLayout {
    private static final String COUNTRY_CODE = "+44";

    private TextView mCountryCode;
    private EditText mPhoneEdit;

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mCountryCode = new TextView(context);
        mCountryCode.setText(COUNTRY_CODE);
        mCountryCode.setPadding(0, 0, 16, 0);
        addView(mCountryCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPhoneEdit = new EditText(context);
        mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneEdit.setHint("Mobile number");
        addView(mPhoneEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTextColor(int color) {
        mCountryCode.setTextColor(color);
        mPhoneEdit.setTextColor(color);
    }

    public void setHintColor(int color) {
        mPhoneEdit.setHintTextColor(color);
    }

    public EditText getInputText() {
        return mPhoneEdit;
    }

    public CharSequence getError() {
        return mPhoneEdit.getError();
    }

    /**
     * The typed number in E.164 form ("+447700900123"), or null when nothing is typed or the text
     * is not a phone number. "07...", "7...", "+44..." and "0044..." are read as UK numbers; another
     * "+" or "00" country code is kept as typed.
     */
    public String getNumber() {
        String digits = mPhoneEdit.getText().toString().replaceAll("[\\s\\-().]", "");
        if (!digits.matches("\\+?\\d{2,17}")) {
            return null;
        }
        if (digits.startsWith("+")) {
            return digits;
        }
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return COUNTRY_CODE + digits;
    }

    /**
     * The E.164 number when there is one, otherwise the text as typed.
     */
    public String getText() {
        String number = getNumber();
        return number != null ? number : mPhoneEdit.getText().toString();
    }

    /**
     * A UK mobile number: "+44" then 7 and nine more digits (national form "07" and nine digits).
     */
    public boolean isValid() {
        String number = getNumber();
        // Only UK mobile numbers pass here. The library checks the number with libphonenumber for
        // the chosen country, so it also accepts landline numbers.
        return number != null && number.matches("\\+447\\d{9}");
    }
}
