package base.signup;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eurosofttech.kingscars.R;

/**
 * Verification-code entry after sign-up (and on start-up while "ISAuthorized" is "0"). The check
 * over the port-1101 socket, the resend and the handling of the answers are EnterMobile's
 * (verificationafterregistration, requestappverification and its handler); this screen only
 * takes the code.
 */
public class AuthorizeCode extends EnterMobile {
	EditText edCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize_code);
		Intent i = getIntent();
		// EnterMobile and InitializeAppDb pass the full name in "Name" and no "LName"
		if (i.getStringExtra("LName") == null) {
			// FullName is EnterMobile's field; it is replaced only when no "LName" extra came.
			FullName = i.getStringExtra("Name");
		}
		TextView tvSent = (TextView) findViewById(R.id.tvcodesent);
		// Type "1", the default, means the code went by SMS to MobileNo; any other value names
		// Email.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("verificationCodeType", "1").equals("1")) {
			tvSent.setText("A verification code has been sent by sms to " + MobileNo);
		} else {
			tvSent.setText("A verification code has been sent to your email address " + Email);
		}
		edCode = (EditText) findViewById(R.id.edCode);
		findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ValidationCode must hold the trimmed entry before verificationafterregistration
				// runs.
				ValidationCode = edCode.getText().toString().trim();
				verificationafterregistration();
			}
		});
		findViewById(R.id.btnResendCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resending reuses EnterMobile's request as it stands.
				requestappverification();
			}
		});
	}
}
