// Plain stand-in for the Judopay card-payment SDK (a payment service, not rebuilt):
// the card registration screen. It shows a Register button and, on Register, answers
// RESULT_DECLINED. Only a test's own call to answerWith(receipt) makes the next Register answer
// RESULT_SUCCESS with that receipt; app code never calls it.
package com.judopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.judopay.model.Receipt;

public class RegisterCardActivity extends Activity {

    private static Receipt nextAnswer;

    /** For tests: the next Register answers success with this receipt (once); null restores declined. */
    public static void answerWith(Receipt receipt) {
        nextAnswer = receipt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.judo_register_card);
        findViewById(R.id.judo_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        Receipt receipt = nextAnswer;
        nextAnswer = null;
        if (receipt != null) {
            Intent data = new Intent();
            data.putExtra(Judo.JUDO_RECEIPT, receipt);
            setResult(Judo.RESULT_SUCCESS, data);
        } else {
            setResult(Judo.RESULT_DECLINED);
        }
        finish();
    }
}
