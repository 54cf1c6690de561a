/*
 * Stores a payment card from five text fields and then leaves the screen, with the next screen
 * depending on the start-up flag. A save is rejected with a toast if any field is blank; otherwise
 * it writes a new CardDetailsModel through putCardModel. Both the save handler and onBackPressed
 * branch on the same startup field, read once in onCreate. Before any input, the stored card's
 * last four digits and expiry are shown if it has a number of at least four characters.
 */
package base.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import base.mainactivities.MainActivityNew;
import base.miscutilities.CardDetailsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;
import com.tfb.fbtoast.FBToast;

/**
 * Card entry for the gateways other than Judo. The card is kept as the CardDetailsModel that
 * SharedPrefrenceHelper.getCardModel() returns. Opened with "payment" from PaymentActivity (closes
 * when saved) or with "startup" from Default_Payment (goes on to the main screen when saved).
 */
public class AddCard extends AppCompatActivity {
    EditText edtCardNumber, edtMonth, edtYear, edtCvv, edtName;
    TextView btnSave;
    SharedPrefrenceHelper sharedPrefrenceHelper;
    /**
     * Taken from the "startup" extra with a default of false, so any launch without that extra
     * behaves as the payment flow.
     */
    boolean startup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card);
        startup = getIntent().getBooleanExtra("startup", false);
        sharedPrefrenceHelper = new SharedPrefrenceHelper(AddCard.this);
        edtCardNumber = (EditText) findViewById(R.id.edtCardNumber);
        edtMonth = (EditText) findViewById(R.id.edtMonth);
        edtYear = (EditText) findViewById(R.id.edtYear);
        edtCvv = (EditText) findViewById(R.id.edtCvv);
        edtName = (EditText) findViewById(R.id.edtName);
        btnSave = (TextView) findViewById(R.id.btnSave);

        // A card already saved is shown masked; saving another replaces it.
        CardDetailsModel saved = sharedPrefrenceHelper.getCardModel();
        TextView txtSavedCard = (TextView) findViewById(R.id.txtSavedCard);
        // A null stored number is treated as empty, so the length check below skips the label
        // instead of failing.
        String number = saved.getCardNumber() == null ? "" : saved.getCardNumber();
        // For example, a stored "4111111111111111" is shown as "**** **** **** 1111"; shorter
        // numbers leave the label as the layout sets it.
        if (number.length() >= 4) {
            txtSavedCard.setText("Saved card: **** **** **** " + number.substring(number.length() - 4) + "  Exp : " + saved.getExpiryMonth() + "/" + saved.getExpiryYear());
            txtSavedCard.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number loses its inner spaces ("4111 1111" becomes "41111111"); the
                // other fields are trimmed, and no length, digit or date check follows, so any
                // non-blank text is stored as typed.
                String number = edtCardNumber.getText().toString().replace(" ", "");
                String month = edtMonth.getText().toString().trim();
                String year = edtYear.getText().toString().trim();
                String cvv = edtCvv.getText().toString().trim();
                String name = edtName.getText().toString().trim();
                if (number.equals("") || month.equals("") || year.equals("") || cvv.equals("") || name.equals("")) {
                    FBToast.errorToast(AddCard.this, "Please fill in all card details", FBToast.LENGTH_SHORT);
                    return;
                }
                CardDetailsModel model = new CardDetailsModel();
                model.setCardNumber(number);
                model.setExpiryMonth(month);
                model.setExpiryYear(year);
                model.setCv2(cvv);
                model.setName(name);
                sharedPrefrenceHelper.putCardModel(model);
                FBToast.successToast(AddCard.this, "Card Saved", FBToast.LENGTH_SHORT);
                // In start-up the main screen is started before finish(); in both branches
                // finish() removes this screen from the back stack.
                if (startup) {
                    startActivity(new Intent(AddCard.this, MainActivityNew.class));
                }
                finish();
            }
        });
    }

    // As LoginMember does during start-up, leaving goes back to the first-run payment choice.
    @Override
    public void onBackPressed() {
        if (startup) {
            startActivity(new Intent(AddCard.this, Default_Payment.class));
        }
        // super.onBackPressed() is not called; finish() alone closes the screen.
        finish();
    }
}
