/*
 * Shows a text field prefilled with the booking's special notes and hands the trimmed text back to
 * the calling activity as the "drvnotes" result extra. The keyboard is forced visible when the
 * screen opens and set hidden again in onDestroy. The back image finishes without calling
 * setResult, so the caller gets the default cancelled result and no notes.
 */
package base.miscactivities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;

public class AddDrvNotes extends Activity {
    EditText inpPromo;
    SharedPreferences sp;
    Button btnPromo;
    BookingDetailsModel model;
    SettingsModel settingsModel;
    SweetAlertDialog sweetAlertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_drv_notes);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        settingsModel = new SharedPrefrenceHelper(this).getSettingModel();
        btnPromo = (Button) findViewById(R.id.btnPromo);
        inpPromo = (EditText) findViewById(R.id.not_txt);
        inpPromo.requestFocus();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The caller must pass a BookingDetailsModel under "keyReviewBundle". It is only read here
        // to prefill the field and is never changed or returned.
        model = (BookingDetailsModel) getIntent().getSerializableExtra("keyReviewBundle");
        inpPromo.setText(model.getSpecialNotes());
        // Puts the cursor after the existing text, so a 12-character note gets selection index 12
        // and typing appends to it.
        inpPromo.setSelection(inpPromo.getText().toString().length());
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent();
                    // Trimmed before returning, so "  late  " comes back as "late". An empty field
                    // still returns the extra, as an empty string.
                    intent.putExtra("drvnotes",inpPromo.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the soft input mode so the always-visible keyboard setting from onCreate does not
        // stay in force.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
