package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import base.mainactivities.MainActivityNew;
import base.miscutilities.Config;

import com.eurosofttech.kingscars.R;

/**
 * Shown once a card is registered when the RegisterCardMessage setting is not empty. With
 * "start_up_" (first-run choice) Continue goes on to the main screen, else it only closes.
 */
public class CardSuccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_success);
        // Without the extra, Continue only closes this screen.
        final boolean startUp = getIntent().getBooleanExtra("start_up_", false);
        TextView txtMessage = (TextView) findViewById(R.id.txtCardSuccessMsg);
        // An unset message shows an empty text.
        txtMessage.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(Config.CardSuccessMsg, ""));
        findViewById(R.id.btnCardSuccessOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startUp) {
                    // Opens the main screen before finishing, so this screen doesn't stay beneath
                    // it.
                    startActivity(new Intent(CardSuccess.this, MainActivityNew.class));
                }
                finish();
            }
        });
    }
}
