/*
 * Runs the signup screen that asks for the mobile number or the email address that receives a
 * verification code, depending on the "verificationCodeType" preference. The yes button checks the
 * input and opens a confirmation dialog, which starts UserSignUp. That task sends the signup data
 * as JSON in a SOAP call and, when Data is "true", saves the details and opens AuthorizeCode. Two
 * socket threads send plain-text requests to port 1101 of varificationip and report back through
 * the handler by message code. The lifecycle methods keep isAcitivityFinished current so that
 * dialogs and toasts are shown only while the screen is visible.
 */
package base.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.newui.Default_Payment;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class EnterMobile extends Activity {
	IntlPhoneInput phoneInput;
	private EditText edEmail;

	/**
	 * Filled from the launching Intent's extras in onCreate. MobileNo or Email is then replaced by
	 * what the user types before the signup is sent.
	 */
	String MobileNo, FullName, Email, Password, ValidationCode, deviceinfo,
			deviceid;
	ProgressDialog pdLoading;
	private LinearLayout mobileLyt,emailLyt;
	private TextView tvtitletxt;
	boolean hasUpdate = false;
	/**
	 * Shared by both socket threads, and each request assigns it a new reader.
	 */
	BufferedReader socketReadStream = null;
	Button yes;
	Button btnRes = null;
	/**
	 * Set once in onCreate. It chooses the layout, the checks in the yes handler and the wording
	 * of the confirmation dialog.
	 */
	private boolean isEmailVerification=false;
	// Message codes posted by the verification socket threads
	Handler handle = new Handler() {
		// The handler is created with the activity, so this runs on the main thread. Each code
		// first dismisses pdLoading. Code 1 means a socket exception, 2 a closed stream with no
		// reply, 3 a reply to the authorize request that was not "true", 4 a "true" reply to it,
		// 13 a "true" reply to a code request, and 14 any other reply to a code request.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					pdLoading.dismiss();
					Toast.makeText(
							getApplicationContext(),
							"Connection Failed, Please check fields or internet connection",
							Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == 2) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Try Again", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				try {
					pdLoading.dismiss();
					DatabaseOperations DOP = new DatabaseOperations(
							new DatabaseHelper(getApplicationContext()));
					// Stores the account locally before the user is marked as logged in. The
					// values are the fields from the Intent, and MobileNo or Email may have been
					// replaced by later input.
					DOP.INSERTAccount(FullName, "1", ValidationCode, varificationip,Email,
							MobileNo, Password);
					sp = PreferenceManager.getDefaultSharedPreferences(EnterMobile.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("Userlogin", FullName);
					editor.putBoolean("IsUserlogin", true);
					// Clears the "0" flag that UserSignUp's onPostExecute writes after a
					// successful signup.
					editor.remove("ISAuthorized");
					editor.commit();

					Intent paymentIntent = new Intent(EnterMobile.this,
							Default_Payment.class);

					startActivity(paymentIntent);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(),
							"Please Resend Verification Code", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (msg.what == 13) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(),
							"Code sent successfully", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == 14) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(),
							"please try again", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	EditText input;
	TextView tvtxt;
	private SharedPreferences sp;
	String varificationip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_mobile);
		Intent i = getIntent();
		 sp = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			Email = i.getStringExtra("Email");
			Password = i.getStringExtra("Password");
			// A missing extra adds the text "null" through concatenation, for example Name "Ann"
			// with no LName gives "Ann null".
			FullName = i.getStringExtra("Name") + " "
					+ i.getStringExtra("LName");
			MobileNo = i.getStringExtra("MobileNo");

			// Both socket threads connect to this host. It is overwritten in onPostExecute before
			// AuthorizeCode is opened.
			varificationip = i.getStringExtra("ip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		yes = (Button) findViewById(R.id.btnok);
		pdLoading = new ProgressDialog(this);
		edEmail = (EditText) findViewById(R.id.edEmail);
		input = (EditText) findViewById(R.id.userInput);
		tvtxt = (TextView) findViewById(R.id.tvmobile);
		tvtitletxt = (TextView) findViewById(R.id.txtTitle);
		phoneInput = (IntlPhoneInput) findViewById(R.id.my_phone_input);
		// Puts the cursor after any text that is already in the field.
		input.setSelection(input.getText().toString().length());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		mobileLyt = (LinearLayout) findViewById(R.id.mobileLyt);
		emailLyt = (LinearLayout) findViewById(R.id.emaillyt);
		// A missing preference counts as "1", which selects SMS to a mobile number. Any other
		// value switches the screen to email.
		if (!sp.getString("verificationCodeType","1").equals("1"))
		{
			tvtitletxt.setText("Enter Email Address");
			tvtxt.setText("Enter your email address and we will send you a verification code via email");
			isEmailVerification =true;
			mobileLyt.setVisibility(View.GONE);
			emailLyt.setVisibility(View.VISIBLE);
		}else
		{
			tvtxt.setText("Enter your country and mobile number and we will send you a verification code via sms");
			tvtitletxt.setText("Enter Mobile No");
			isEmailVerification =false;
			mobileLyt.setVisibility(View.VISIBLE);
			emailLyt.setVisibility(View.GONE);
		}
		btnRes = (Button) findViewById(R.id.btnresend);
		btnRes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestappverification();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isEmailVerification)
				{
					// Whenever getNumber is non-null, the error text copied here is replaced on
					// the next step.
					if (phoneInput.getError() != null) {
						MobileNo = phoneInput.getError().toString();
					}
					if (phoneInput.getNumber() != null) {

						// Converts a UK prefix to a leading zero, for example "+447700900123"
						// becomes "07700900123". Validity is still checked on the phone input, not
						// on this string.
						MobileNo = phoneInput.getText().toString().replace("+44","0");

						if (phoneInput.isValid()) {

							showDialogue(MobileNo);
						} else {
							FBToast.errorToast(EnterMobile.this, "Invalid mobile number", Toast.LENGTH_SHORT);

						}

					} else {
						FBToast.errorToast(EnterMobile.this, "Invalid mobile number", Toast.LENGTH_SHORT);
					}

				}else
				{
					Email=edEmail.getText().toString().trim();
					if (Email.equals(""))
					{
						FBToast.errorToast(EnterMobile.this, "Please Enter Email Address",Toast.LENGTH_SHORT);
					}else
					{
						// Adds an extra rule on the domain part. "a@b..com" splits into "a" and
						// "b..com", and the ".." there marks the address invalid even if validate
						// accepted it.
						boolean isEmailValid=CreatAccount.validate(Email);
						String[] arr = Email.split("@");

						if (arr.length > 1) {
							if (arr[1].contains("..")) {
								isEmailValid = false;
							}
						}
						if (isEmailValid)
						{
							showDialogue(Email);
						}else
						{
							FBToast.errorToast(EnterMobile.this, "Invalid Email Address",Toast.LENGTH_SHORT);
						}
					}


				}
			}
		});
	}

	public void requestappverification() {
		// ANDROID_ID is read only when no id is cached yet. The same field is reused by the other
		// request paths.
		if (deviceid == null || deviceid.equals("")) {
			deviceid = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		deviceinfo = "Android - " + Build.VERSION.RELEASE;
		Thread codeRequestThread = new Thread() {

			public void run() {
				try {
					Socket socket = new Socket();
					// Waits up to 5000 ms to connect, and after that up to 20000 ms for each read.
					socket.connect(
							new InetSocketAddress(varificationip,
									1101), 5000);
					socket.setSoTimeout(20000);

					// Joins the fields with "=" into a single line. The reply is one line read
					// with readLine.
					String request = "request app verification code=" + MobileNo
							+ "=" + deviceid + "=" + deviceinfo;

					DataOutputStream writer = new DataOutputStream(
							socket.getOutputStream());
					writer.write(request.getBytes());
					socketReadStream = new BufferedReader(
							new InputStreamReader(socket.getInputStream()));
					String result = socketReadStream.readLine();
					// A stream that closes without a line makes result null. This line or the
					// equals check then throws, and the catch posts code 1.
					Log.i("socket result", result);

					if (result.equals("true")) {
						writer.close();
						socket.close();
						Message msg = new Message();
						msg.what = 13;
						handle.sendMessage(msg);

					} else {
						writer.close();
						socket.close();
						Message msg = new Message();
						msg.what = 14;
						handle.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					handle.sendMessage(msg);
				}
			}

		};

		codeRequestThread.start();
	}

	/**
	 * Shows pdLoading and then sends the authorize request, which carries the code and the account
	 * fields, on a background thread. The handler reacts to its codes 1 to 4.
	 */
	public void verificationafterregistration() {
		try {

			if (deviceid == null || deviceid.equals("")) {
				deviceid = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			deviceinfo = "Android - " + Build.VERSION.RELEASE;
			pdLoading.setMessage("Getting Code....");
			pdLoading.show();
			Thread authorizeThread = new Thread() {

				public void run() {
					try {
						Socket socket = new Socket();
						socket.connect(
								new InetSocketAddress(varificationip,
										1101), 5000);
						socket.setSoTimeout(20000);

						String request = "request authorize user app code="
								+ ValidationCode + "=" + MobileNo + "="
								+ FullName + "=" + Email + "=" + Password;
						DataOutputStream writer = new DataOutputStream(
								socket.getOutputStream());
						writer.write(request.getBytes());

						socketReadStream = new BufferedReader(
								new InputStreamReader(socket.getInputStream()));
						String result = socketReadStream.readLine();

						// String.valueOf lets a null reply be logged before it is checked.
						Log.i("socket result", String.valueOf(result));
						if (result != null) {
							if (result.equals("true")) {
								writer.close();
								socket.close();
								Message msg = new Message();
								msg.what = 4;
								handle.sendMessage(msg);
							} else {
								writer.close();
								socket.close();
								Message msg = new Message();
								msg.what = 3;
								handle.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 2;
							handle.sendMessage(msg);
						}
						// Closes the socket once more, which covers the null-reply branch that
						// skips the earlier closes.
						writer.close();
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 1;
						handle.sendMessage(msg);
					}
				}
			};
			authorizeThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reopens the account form with the current values and an empty ip, then finishes this screen.
	 */
	public void goBack(View v) {
		Intent createAccountIntent = new Intent(EnterMobile.this, CreatAccount.class).putExtra(
				"MobileNo", MobileNo).putExtra("Name", FullName)
				.putExtra("Email", Email).putExtra("Password", Password).putExtra("ip", "");
		startActivity(createAccountIntent);
		Animatoo.animateSlideRight(this);
		finish();
	}

	/**
	 * The parameter holds the email address when isEmailVerification is set, and only the prompt
	 * text changes.
	 */
	public void showDialogue(String number) {

		String text = "A sms verification code will be sent to your mobile number. "+number+" is your correct mobile number?";
		if (isEmailVerification)
		{
			 text = "A verification code will be sent to your email address. "+number+" is your correct email address?";
		}
		new SweetAlertDialog(EnterMobile.this, SweetAlertDialog.NORMAL_TYPE)
				.setTitleText("Verification")
				.setContentText(text).setConfirmText("Yes")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						// A task cancelled through cancel(true) does not get onPostExecute, so
						// only the newest signup handles a result.
						if (userSignup != null){
							userSignup.cancel(true);
						}
						userSignup = new UserSignUp().execute();
					}

					@Override
					public void onClick(SweetAlertDialog sDialog, String s) {
					}
				}).setCancelText("No").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
					}

					@Override
					public void onClick(SweetAlertDialog sDialog, String s) {
					}
				}).show();
	}

	/**
	 * pDialog is the progress dialog of the current UserSignUp. It is closed in onStop and shown
	 * again in onResume.
	 */
	SweetAlertDialog pDialog;
	AsyncTask userSignup;
	String METHOD_NAME_SignUp = "SignupAppUser";

	/**
	 * True from onPause until the next onResume. Every dialog and toast in UserSignUp checks it
	 * first.
	 */
	public boolean isAcitivityFinished = false;
	@Override
	protected void onResume() {
		super.onResume();
		isAcitivityFinished = false;
		// onStop closed the progress dialog: it shows again while the signup still runs
		if (pDialog != null && userSignup != null && userSignup.getStatus() == AsyncTask.Status.RUNNING) {
			pDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAcitivityFinished = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isAcitivityFinished =true;
		// Stops the dialog from staying attached to a window that is no longer visible. onResume
		// shows it again if the task is still running.
		if (pDialog!= null){
			pDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the signup so that its result is not delivered after the activity is gone.
		if (userSignup != null){
			userSignup.cancel(true);
		}
	}

	/**
	 * doInBackground returns the SOAP response text, or null after an exception. onPostExecute
	 * parses that text as JSON with HasError, Message and Data.
	 */
	public class UserSignUp extends AsyncTask<String[], Void, String> {
		SettingsModel model;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// If the screen is hidden, no new dialog is made, and pDialog keeps any earlier
				// instance.
				if (!isAcitivityFinished) {
					pDialog = new SweetAlertDialog(EnterMobile.this, SweetAlertDialog.PROGRESS_TYPE);
					pDialog.getProgressHelper().setRimColor(Color.parseColor("#A5DC86"));
					pDialog.setTitleText("Sending verification code...");
					pDialog.setCancelable(false);
					pDialog.show();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both a null and an empty response lead to the same connection toast.
			if (result!=null && !result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean hasError = jsonObject.getBoolean("HasError");
					// When HasError is true but the screen is not visible, control goes to the
					// else branch, which reads Data.
					if (hasError && !isAcitivityFinished) {
						String message = jsonObject.getString("Message");
						message = message.replace("Registered", "registered");
						new SweetAlertDialog(EnterMobile.this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Registration Failed!")
								.setContentText(message)
								.setConfirmText("OK").showCancelButton(false)
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismissWithAnimation();
									}

									@Override
									public void onClick(SweetAlertDialog sDialog, String s) {
									}
								}).show();
					} else {
						String data = jsonObject.getString("Data");
						// The check ignores case, so both "True" and "true" count as success.
						if (data.toLowerCase().equals("true")) {
							model = new SharedPrefrenceHelper(EnterMobile.this).getSettingModel();
							model.setName(FullName);
							model.setEmail(Email);
							model.setMobile(MobileNo);
							model.setPassword(Password);
							new SharedPrefrenceHelper(EnterMobile.this).putSettingModel(model);

							sp = PreferenceManager.getDefaultSharedPreferences(EnterMobile.this);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("ISAuthorized", "0");
							editor.commit();
							// An empty or missing Clientip preference falls back to
							// CommonVariables.Clientip for the ip extra.
							varificationip = sp.getString("Clientip","");
							if (varificationip.equals("")){
								varificationip = CommonVariables.Clientip;
							}
							startActivity(new Intent(EnterMobile.this, AuthorizeCode.class)
									.putExtra("MobileNo", MobileNo)
									.putExtra("Name", FullName)
									.putExtra("Email", Email)
									.putExtra("address", "")
									.putExtra("telno", "")
									.putExtra("Password", Password)
									.putExtra("ip", varificationip));
							finish();
						} else {
							// Any other Data value is shown only if it starts with "this" in any
							// case, and the rest end without a message.
							if (data.toLowerCase().startsWith("this")) {
								if (!isAcitivityFinished) {
									FBToast.errorToast(EnterMobile.this, data, Toast.LENGTH_SHORT);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!isAcitivityFinished) {
						Toast.makeText(EnterMobile.this, "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (!isAcitivityFinished) {
					Toast.makeText(EnterMobile.this, "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
				}
			}
			// While the screen is hidden the dialog was already dismissed in onStop, so it is
			// skipped here.
			if (pDialog != null) {
				if (!isAcitivityFinished) {
					pDialog.dismiss();
				}
			}
		}

		@Override
		protected String doInBackground(String[]... strings) {
			// Reads the fields set on the main thread before execute. deviceid is filled here if
			// neither socket path has cached it.
			deviceinfo = "Android - " + Build.VERSION.RELEASE;
			if (deviceid == null || deviceid.equals("")) {
				deviceid = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			try {
				// Sends empty Address and Telephone values and SendSMS "1", whichever kind of
				// verification the screen is using.
				String jsonString = new JSONObject().put("PhoneNo", MobileNo).put("UniqueId", deviceid)
						.put("DeviceInfo", deviceinfo).put("UserName", FullName)
						.put("Email", Email).put("Passwrd", Password).put("Address", "").put("Telephone", "").put("SendSMS", "1").toString();
				// uniqueValue is the client id followed by a fixed suffix. Any exception from the
				// build or the call makes the method return null.
				return new SoapHelper.Builder(2,EnterMobile.this)
						.setMethodName(METHOD_NAME_SignUp,true)
						.addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
						.addProperty("jsonString", jsonString, PropertyInfo.STRING_CLASS)
						.addProperty("uniqueValue", CommonVariables.clientid+ "4321orue", PropertyInfo.STRING_CLASS)
						.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

}
