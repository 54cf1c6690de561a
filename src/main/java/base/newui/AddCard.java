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

import java.util.Calendar;

/**
 * Card entry for the gateways other than Judo. The card is kept as the CardDetailsModel that
 * SharedPrefrenceHelper.getCardModel() returns. Opened with "payment" from PaymentActivity (closes
 * when saved) or with "startup" from Default_Payment (goes on to the main screen when saved).
 */
public class AddCard extends AppCompatActivity {
    EditText edtCardNumber, edtMonth, edtYear, edtCvv, edtName;
    TextView btnSave;
    SharedPrefrenceHelper sharedPrefrenceHelper;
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
        String number = saved.getCardNumber() == null ? "" : saved.getCardNumber();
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
                String number = edtCardNumber.getText().toString().replace(" ", "");
                String month = edtMonth.getText().toString().trim();
                String year = edtYear.getText().toString().trim();
                String cvv = edtCvv.getText().toString().trim();
                String name = edtName.getText().toString().trim();
                if (!isValidNumber(number)) {
                    FBToast.errorToast(AddCard.this, "Invalid card number", FBToast.LENGTH_SHORT);
                    return;
                }
                if (!isValidMonth(month)) {
                    FBToast.errorToast(AddCard.this, "Invalid expiry month", FBToast.LENGTH_SHORT);
                    return;
                }
                if (!year.matches("\\d{2}|\\d{4}")) {
                    FBToast.errorToast(AddCard.this, "Invalid expiry year", FBToast.LENGTH_SHORT);
                    return;
                }
                if (!isValidExpiry(month, year)) {
                    FBToast.errorToast(AddCard.this, "Card has expired", FBToast.LENGTH_SHORT);
                    return;
                }
                if (!cvv.matches("\\d{3,4}")) {
                    FBToast.errorToast(AddCard.this, "Invalid CVV", FBToast.LENGTH_SHORT);
                    return;
                }
                if (name.equals("")) {
                    FBToast.errorToast(AddCard.this, "Enter name on card", FBToast.LENGTH_SHORT);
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
        finish();
    }

    // Luhn check of 12 to 19 digits.
    private static boolean isValidNumber(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static boolean isValidMonth(String month) {
        if (!month.matches("\\d{1,2}")) {
            return false;
        }
        int m = Integer.parseInt(month);
        return m >= 1 && m <= 12;
    }

    // The year is 2 or 4 digits; a card is valid to the end of its expiry month.
    private static boolean isValidExpiry(String month, String year) {
        int y = Integer.parseInt(year);
        if (y < 100) {
            y += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return y > thisYear || (y == thisYear && Integer.parseInt(month) >= thisMonth);
    }
}
