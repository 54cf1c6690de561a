/*
 * Signs a user in from an email and password screen. The login button and the keyboard Done action
 * both read the two fields, look up the stored phone number, IP and email in the local database,
 * and then start UserSignIn. UserSignIn sends a JSON payload through SoapHelper in the background.
 * On success it stores the returned profile, promotion and saved card, marks the user as logged in
 * and opens MainActivityNew. A second path, requestappverification, sends a sign-in line over a
 * raw socket to the stored IP and reports the outcome to the handle Handler as code 1, 2 or 3. The
 * fields Name, Password, MobileNo and Email carry state from the UI thread into that background
 * work, so they must be filled before either path starts.
 */
package base.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.CardJudoModel;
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
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("ALL")
public class Login extends AppCompatActivity {
	Button login;
	EditText edEmail, edSetPassword;
	/**
	 * deviceid is filled lazily from ANDROID_ID the first time a sign-in is attempted and is then
	 * reused for the life of the activity.
	 */
	String deviceid, deviceinfo, response;
	/**
	 * Name holds the trimmed text of the email field. The server payload sends it both as the user
	 * name and as the email.
	 */
	String ValidationCode, MobileNo, Email, Name, Password, varificationip;
	SweetAlertDialog mDialog;
	ImageView showPass, hidePass;
	/**
	 * Port that requestappverification pairs with varificationip, the IP read from the local user
	 * record.
	 */
	int REDIRECTED_SERVERPORT = 1101;
	TextView forgetPass;
	List<UserModel> usermodel = new ArrayList<>();
	SettingsModel model;
	Activity context = this;
	LinearLayout registerLyt;
	String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
	String NAMESPACE = "http://tempuri.org/";
	String METHOD_NAME = "GetRegistrationInfo";
	String URL = "http://taxi-service.example/Service1.asmx?";
	DatabaseOperations operations;
	BufferedReader socketReadStream = null;
	/**
	 * Index into usermodel. Nothing in this class changes it, so the first record returned by
	 * LoginUser supplies MobileNo, varificationip and Email.
	 */
	int userid = 0;
	Context mContext = this;
	String METHOD_NAME_SignIn = "SigninAppUser";
	/**
	 * pdLoading is only dismissed by the handler codes. UserSignIn shows and dismisses its own
	 * mDialog instead.
	 */
	SweetAlertDialog pdLoading;
	SharedPreferences sp;


	/**
	 * Must run after setContentView, because every findViewById here needs the inflated
	 * login_layout. It also prefills the email field from the last successful sign-in.
	 */
	public void iniViews() {
		login = (Button) findViewById(R.id.login);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edSetPassword = (EditText) findViewById(R.id.edSetPassword);
		pdLoading = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		showPass = (ImageView) findViewById(R.id.showPass);
		hidePass = (ImageView) findViewById(R.id.hidePass);


		sp = PreferenceManager.getDefaultSharedPreferences(context);
		login.setOnClickListener(new ButtonClickListner(login));
		// The keyboard Done action mirrors the login button, but it checks both fields together
		// and shows a single combined error message.
		edSetPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the action unconsumed, so the system still applies its
				// default Done handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					try {
						if (deviceid == null || deviceid.equals("")) {
							deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
									Settings.Secure.ANDROID_ID);
						}
						Name = edEmail.getText().toString().trim();
						Password = edSetPassword.getText().toString();
						usermodel = new ArrayList<UserModel>();
						DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
						DatabaseOperations ops = new DatabaseOperations(dbHelper);
						// When no row matches, MobileNo, varificationip and Email keep whatever
						// values they held before this attempt.
						usermodel = ops.LoginUser(Name, Password);
						if (usermodel.size() > 0) {
							MobileNo = usermodel.get(userid).getmobileno();
							varificationip = usermodel.get(userid).getip();
							Email = usermodel.get(userid).getEmail();
						}


						// The password is not trimmed, so a password made only of spaces still
						// counts as non-empty.
						boolean valid = true;
						if (Name.equals("")) {
							valid = false;
						}
						if (Password.equals("")) {
							valid = false;
						}
						if (valid) {
							// The empty array is only there to satisfy execute; doInBackground
							// ignores its parameters.
							new UserSignIn().execute(new String[][]{});
						} else {
							Toast.makeText(getApplicationContext(), "Invalid Email/Password", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return false;
			}
		});
		// Leaving the password field hides both eye icons and masks the text again, so the
		// plain-text mode never outlives the field's focus.
		edSetPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					showPass.setVisibility(View.VISIBLE);
				} else {
					showPass.setVisibility(View.GONE);
					hidePass.setVisibility(View.GONE);
					edSetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		// A single listener class serves all the clickable views. Each instance branches on the
		// view it was built with.
		showPass.setOnClickListener(new ButtonClickListner(showPass));
		hidePass.setOnClickListener(new ButtonClickListner(hidePass));
		forgetPass=(TextView)findViewById(R.id.forgetPass);
		forgetPass.setOnClickListener(new ButtonClickListner(forgetPass));
		registerLyt=(LinearLayout)findViewById(R.id.lyt_register);
		registerLyt.setOnClickListener(new ButtonClickListner(registerLyt));
		usermodel = new ArrayList<UserModel>();
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		DatabaseOperations op = new DatabaseOperations(db);
		usermodel = op.getUsers();
		// "Userlogin" is written by both success paths and removed by handler code 2, so the field
		// shows the last name accepted on this device.
		if (!sp.getString("Userlogin", "").equals("")) {
			String uname = sp.getString("Userlogin", "");
			edEmail.setText(uname);
		}
	}

	/**
	 * Returns to Start with a slide-right animation and finishes, so Login is not left on the back
	 * stack. This is the same as onBackPressed.
	 */
	public void goBack(View view) {
		final Context mContext = this;
		mContext.startActivity(new Intent(mContext, Start.class));
		Animatoo.animateSlideRight(mContext);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		iniViews(); //Regestring All Views
	}

	/**
	 * Opens a socket on a new thread, sends one request line and reads one reply line. Because it
	 * is off the UI thread, it reports back only through handle messages.
	 */
	public void requestappverification() {
		if (deviceid == null || deviceid.equals("")) {
			deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		deviceinfo = "Android - " + Build.VERSION.RELEASE;

		// Multi Thread is Implemented here
		Thread sendthred = new Thread() {
			public void run() {
				Socket socket = new Socket();
				try {
					int timeoutsocket = 5000;
					// The connect timeout is 5 seconds and the read timeout set below is 20
					// seconds. Hitting either one raises an exception, which ends in code 1.
					SocketAddress socketadress = new InetSocketAddress(varificationip, REDIRECTED_SERVERPORT);
					socket.connect(socketadress, timeoutsocket);
					socket.setSoTimeout(20000);
					DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
					DatabaseOperations ops = new DatabaseOperations(dbHelper);
					MobileNo = ops.getPhoneNoByUser(Name, Password);
					// The request wraps phone, name and password in braces between two copies of
					// the client id. The trailing client id plus suffix is the same value
					// UserSignIn sends as uniqueValue.
					String request = "SigninAppUser(" + CommonVariables.clientid + "{" + MobileNo + "," + Name + "," + Password + "}" + CommonVariables.clientid + "4321orue)";
					DataOutputStream os = new DataOutputStream(socket.getOutputStream());
					os.write(request.getBytes());
					socketReadStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Only the exact reply "true" leads to code 3, and any other line leads to
					// code 2. A closed stream yields null, and the calls that follow then fail
					// into the catch, which gives code 1.
					String socketResult = socketReadStream.readLine();
					Log.i("socket result", socketResult);
					if (socketResult.equals("true")) {
						os.close();
						socket.close();
						Message m = new Message();
						m.what = 3;
						handle.sendMessage(m);
					} else {
						os.close();
						socket.close();
						Message m = new Message();
						m.what = 2;
						handle.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						socket.close();
					} catch (Exception closeError) {
					}
					Message m = new Message();
					m.what = 1;
					handle.sendMessage(m);
				}
			}
		};

		sendthred.start();
	}

	/**
	 * The stored view, not the onClick argument, decides the branch. Each instance is attached
	 * only to the view it holds, so the two are the same view.
	 */
	private class ButtonClickListner implements View.OnClickListener {
		private View view;

		private ButtonClickListner(View view) {
			this.view = view;
		}

		@Override
		public void onClick(View view) {
			if (this.view.getId() == R.id.login) {
				try {
					if (deviceid == null || deviceid.equals("")) {
						deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);
					}
					Name = edEmail.getText().toString().trim();
					Password = edSetPassword.getText().toString();
					usermodel = new ArrayList<UserModel>();
					DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
					DatabaseOperations ops = new DatabaseOperations(dbHelper);
					usermodel = ops.LoginUser(Name, Password);
					// This is the same local lookup as the Done action. It runs before validation,
					// so it also runs for empty input.
					if (usermodel.size() > 0) {
						MobileNo = usermodel.get(userid).getmobileno();
						varificationip = usermodel.get(userid).getip();
						Email = usermodel.get(userid).getEmail();
					}


					// Each empty field gets its own message and returns before the sign-in task is
					// created.
					if (Name.equals("")) {
						Toast.makeText(getApplicationContext(), "Please Enter Email Address", Toast.LENGTH_LONG).show();
						return;
					}
					if (Password.equals("")) {
						Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_LONG).show();
						return;
					}

					new UserSignIn().execute(new String[][]{});
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (this.view.getId() == R.id.showPass) {
				// HideReturnsTransformationMethod shows the password as plain text. Moving the
				// selection to the end keeps the caret after the last character once the display
				// changes.
				edSetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edSetPassword.setSelection(edSetPassword.getText().length());
				showPass.setVisibility(View.GONE);
				hidePass.setVisibility(View.VISIBLE);
			} else if (this.view.getId() == R.id.hidePass) {
				edSetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edSetPassword.setSelection(edSetPassword.getText().length());
				showPass.setVisibility(View.VISIBLE);
				hidePass.setVisibility(View.GONE);
			} else if (this.view.getId() == R.id.forgetPass) {
				mContext.startActivity(new Intent(mContext, ForgotPassword.class));
				finish();
			}
			// This is a separate if rather than an else-if, but the ids differ, so at most one
			// branch acts on a click.
			if (this.view.getId() == R.id.lyt_register) {
				startActivity(new Intent(mContext, CreatAccount.class));
				Animatoo.animateSlideLeft(mContext);
				finish();
			}
		}
	}

	/**
	 * The SDK string is parsed as a number, and only the first, non-repeated back press is
	 * redirected. Long presses that repeat fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((Integer.parseInt(Build.VERSION.SDK) > 5) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		final Context mContext = this;
		mContext.startActivity(new Intent(mContext, Start.class));
		Animatoo.animateSlideRight(mContext);
		finish();
	}

	protected void onStart() {
		super.onStart();
	}


	/**
	 * Built as a field initializer while the activity is being constructed on the main thread, so
	 * its messages are handled there. Code 1 means the connection failed, 2 means rejected, 3
	 * means accepted, and 122 does nothing.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG)
							.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Not Verify", Toast.LENGTH_LONG).show();
					// A rejected login removes the remembered name so that the next iniViews does
					// not prefill it.
					SharedPreferences.Editor mEditor = sp.edit();
					mEditor.remove("Userlogin");
					mEditor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 122) {


			} else if (msg.what == 3) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "  Verify", Toast.LENGTH_LONG).show();
					SharedPreferences.Editor mEditor = sp.edit();
					// Code 3 stores the name and login flag and copies the locally found Name,
					// MobileNo and Email into the saved settings before opening the main screen.
					mEditor.putString("Userlogin", Name);
					mEditor.putBoolean("IsUserlogin", true);
					mEditor.commit();
					SettingsModel settingModel = new SharedPrefrenceHelper(Login.this).getSettingModel();
					settingModel.setName(Name);
					settingModel.setMobile(MobileNo.toString());
					settingModel.setEmail(Email);
					new SharedPrefrenceHelper(Login.this).putSettingModel(settingModel);
					startActivity(new Intent(Login.this, MainActivityNew.class));
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs the sign-in request. onPreExecute and onPostExecute run on the UI thread, while
	 * doInBackground runs on a worker thread.
	 */
	public class UserSignIn extends AsyncTask<String[], Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// A new non-cancelable dialog is made for each run. The code at the end of
				// onPostExecute dismisses it after every branch.
				mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
				mDialog.setTitleText("SignIn");
				mDialog.setContentText("Please wait..");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String[]... params) {
			deviceinfo = "Android - " + Build.VERSION.RELEASE;

			String jsonString;
			try {
				// These keys are sent exactly as written. "Email" reuses Name, because the login
				// field holds the email address.
				JSONObject signInJson = new JSONObject();
				signInJson.put("PhoneNo", String.valueOf(MobileNo));
				signInJson.put("UserName", String.valueOf(Name));
				signInJson.put("Passwrd", String.valueOf(Password));
				signInJson.put("SubCompanyId", "33");
				signInJson.put("Email", String.valueOf(Name));
				signInJson.put("PickDetails", "yes");
				jsonString = signInJson.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			// The method name and three properties make up the call. The uniqueValue matches the
			// suffix used in the socket request.
			SoapHelper.Builder builder = new SoapHelper.Builder(2, context)
					.setMethodName(METHOD_NAME_SignIn, true)
					.addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
					.addProperty("jsonString", jsonString, PropertyInfo.STRING_CLASS)
					.addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);
			try {
				// Any failure here returns null, which onPostExecute reports as a connection
				// problem.
				return builder.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result covers both a failed JSON build and a failed SOAP call.
			if (result == null || result.isEmpty()) {
				FBToast.errorToast(mContext, "Please check your internet connection and try again!", Toast.LENGTH_SHORT);
			} else {
				try {
					JSONObject object = new JSONObject(result);

					// When HasError is true, the server's Message text is shown in an error
					// dialog, and the user stays on this screen.
					if (object.getBoolean("HasError")) {
						new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Login Failed!")
								.setContentText(object.getString("Message"))
								.setConfirmText("OK")
								.showCancelButton(false)
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismissWithAnimation();
									}

									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

									}
								})
								.show();
					} else {
						// A successful Data value starts with "true:" and then a JSON object. For
						// "true:{"UserName":"a"}", splitting on "ue:" and taking index 1 passes
						// {"UserName":"a"} to the parser.
						String data = object.getString("Data");
						if (data != null && data.startsWith("true:")) {
							try {
								JSONObject obj = new JSONObject(data.split("ue:")[1]);

								ArrayList<String> userData = new ArrayList<>();
								operations = new DatabaseOperations(new DatabaseHelper(mContext));
								userData.addAll(operations.getUser(Name));
								if (userData.size() == 0) {
									userData.add(Name);
									userData.add(Email);
									userData.add(MobileNo);
								}

								// The stored settings are overwritten with the server's profile
								// fields. If any of these keys is missing, getString throws, and
								// the catch below shows the retry toast without signing in.
								model = new SharedPrefrenceHelper(mContext).getSettingModel();
								model.setName(obj.getString("UserName"));
								model.setEmail(obj.getString("Email"));
								model.setMobile(obj.getString("PhoneNo"));
								model.setAddress(obj.getString("Address"));
								model.setPhone(obj.getString("Telephone"));
								model.setUserServerID(obj.getString("CustomerId"));
								model.setPassword(Password);

								// If JobPromotion is missing or is not JSON, the exception happens
								// before deletePromo, so the stored promotions stay. Once it
								// parses, the old rows are removed before the single new one is
								// inserted.
								try { //add promocode to database
									String promoData= obj.getString("JobPromotion");
									JSONObject promoObject= new JSONObject(promoData);

									// DELETE ALL PROMO FROM DATABASE
									operations.deletePromo();

									if (!promoObject.equals("") && !promoObject.equals("PromotionCode")) {
										operations.insertPromoCode(
												promoObject.getString("PromotionCode"),
												promoObject.getString("PromotionTitle"),
												promoObject.getString("PromotionMessage"),
												promoObject.getString("PromotionStartDateTime"),
												promoObject.getString("PromotionEndDateTime"),
												promoObject.getString("DiscountTypeId"),
												promoObject.getString("Charges"),
												promoObject.getString("PromotionId"),
												promoObject.getString("Totaljourney"),
												promoObject.getString("Used"),
												promoObject.getString("PromotionTypeID"),
												promoObject.getString("MaximumDiscount"),
												promoObject.getString("MinimumFare")
										);
									}
								}catch (Exception e){}

								// PickDetails holds fields separated by "<<<", each with a label
								// prefix that is stripped. The positions used are 0 token, 1
								// consumer reference, 2 consumer token, 3 last four, 4 end date, 5
								// type and 6 3DS. With fewer than five fields an index error is
								// swallowed, and no card is saved.
								try {
									if(!obj.getString("PickDetails").equals("")) {
										String[] fields = obj.getString("PickDetails").split("<<<");
										for (int i = 0; i < fields.length; i++) {
											fields[i] = fields[i].replace("Token|", "");
											fields[i] = fields[i].replace("enddate|", "");
											fields[i] = fields[i].replace("consumer|", "");
											fields[i] = fields[i].replace("consumertoken|", "");
											fields[i] = fields[i].replace("lastfour|", "");
											fields[i] = fields[i].replace("type|", "");
											fields[i] = fields[i].replace("is3DS|", "");
										}

										CardJudoModel cardJudoModel = new CardJudoModel();
										cardJudoModel.setToken(fields[0]); //Token
										// insert a slash after the second character of the end date
										if (!fields[4].contains("/")) {
											try {
												// The empty lookahead regex splits the string into
												// single characters, so "1225" becomes "12/25". A
												// value shorter than four characters throws, is left
												// unchanged, and is stored as received.
												String[] endDateChars = fields[4].split("(?!^)");
												fields[4] = endDateChars[0] + endDateChars[1] + "/" + endDateChars[2] + endDateChars[3];
											} catch (Exception e) {
											}
										}
										cardJudoModel.setEndDate(fields[4]); //EndDate
										cardJudoModel.setLastFour(fields[3]); //LastFour
										cardJudoModel.setConsumerToken(fields[2]); //ConsumerToken
										cardJudoModel.setConsumerReference(fields[1]); //ConsumerRef
										try {
											// If the type or 3DS value cannot be parsed, the model
											// keeps its defaults. 3DS is true only when field 6 is
											// exactly "true".
											cardJudoModel.setType(Integer.parseInt(fields[5]));
										} catch (Exception e) {}
										try {
											cardJudoModel.set3DS(Boolean.parseBoolean(fields[6].equals("true") ? "true" : "false"));
										} catch (Exception e) {}
										new SharedPrefrenceHelper(mContext).saveCardJudoModel(cardJudoModel);
									}
								}catch (Exception e){}
								// The comparison ignores case. If no member email is stored, the
								// saved value is "", which differs from any non-empty server
								// email, so the member account data is cleared.
								if (!model.getEmail().toLowerCase().equals(sp.getString("MEMBERACCEMAIL", "").toLowerCase())) {
									sp.edit().putString("MEMBERACCEMAIL", "").putString("MEMBERACCNAME", "").putBoolean("IsMemberUserlogin", false).commit();
									model.setAccountNo("");
									model.setAccountWebID("");
									model.setAddress("");
								}

								// The profile is saved before the login flags, and both are
								// written before MainActivityNew starts.
								new SharedPrefrenceHelper(mContext).putSettingModel(model);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("Userlogin", Name);
								editor.putBoolean("IsUserlogin", true);
								editor.commit();
								mContext.startActivity(new Intent(mContext, MainActivityNew.class));
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								FBToast.errorToast(mContext, "Unable to log in. Please try again", Toast.LENGTH_SHORT);
							}
						} else if (data.startsWith("true")) {
							if (model != null)
								new SharedPrefrenceHelper(mContext).putSettingModel(model);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("Userlogin", Name);
							editor.putBoolean("IsUserlogin", true);
							editor.commit();
							mContext.startActivity(new Intent(mContext, MainActivityNew.class));
							finish();
						}
					}

				} catch (Exception e) {
					FBToast.errorToast(mContext, "Unable to log in. Please try again", Toast.LENGTH_SHORT);
				}
			}
			if (mDialog != null)
				mDialog.dismiss();
		}
	}

	/**
	 * Inflates custom_dialog with an empty text and a transparent window background, so only the
	 * layout's own drawing is visible.
	 */
	public void showDialogue() {
		ViewGroup viewGroup = findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(this).inflate(com.judopay.R.layout.custom_dialog, viewGroup, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
		TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
		TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
		TextView d_text = dialogView.findViewById(R.id.d_text);
		d_text.setText("");
		final AlertDialog alertDialog = builder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (handle != null)
				handle.removeCallbacks(null);
		} catch (Exception e) {
		}
	}
}
