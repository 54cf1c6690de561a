/*
 * Fetches a route for a pickup, a drop-off and optional via addresses from a dispatch SOAP
 * service, then draws it on a Google map. onPreExecute shows a progress dialog. doInBackground
 * wraps the addresses in a BookingInformation JSON and returns the raw response. onPostExecute
 * parses the embedded Google directions result, adds markers, an animated route line and via
 * markers, moves the camera, and reports a mileage text, a restriction message or null to the
 * optional listener. The route animator is static, so a newer task's animation replaces the
 * previous one across instances.
 */
package base.miscutilities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;
import base.miscactivities.BookingInformation;
import base.newui.HomeFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.ViaAddresses;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.Gson;
import com.support.parser.DirectionsJSONParser;
import com.support.parser.SoapHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Takes one String[] of addresses: index 0 is the pickup, index 1 the drop-off, and any further
 * entries are vias in order.
 */
public class GetDirectionFromDispatch extends  AsyncTask<String[], Void, String>
{
	private GoogleDirectionsMilageCallback mMilageListener;
	private GoogleMap mMapDirections;
	private Context mContext;
	/**
	 * Only the first constructor changes mode; onPostExecute lowercases it and draws a dotted line
	 * only for "walking".
	 */
	String mode = "driving";
	private static final String KEY_VEHICLE_NAME = "vehicleName";
	private static final String KEY_MILES = "miles";
	private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
	private static final String KEY_FROM_ADDRESS = "fromAddresss";
	private static final String KEY_TO_ADDRESS = "toAddresss";
	private static final String KEY_HASHKEY = "uniqueKey";
	private static final String Fare_TYPE = "fareType";
	private static final String Booking_information = "bookingInformation";
	private static final String KEY_FROM_TYPE = "fromType";
	private static final String KEY_TO_TYPE = "toType";
	/**
	 * Appended to CommonVariables.clientid to form the uniqueKey request property.
	 */
	private static final String HASHKEY_VALUE = "4321orue";
	private static final String KEY_VIA_POINTS = "viaPoints";
	private SweetAlertDialog mDialog;
	/**
	 * Set in doInBackground when more than two addresses are given, and handed to
	 * DirectionsJSONParser.
	 */
	private boolean isvia = false;
	private ArrayList<String> viaString = new ArrayList<String>();
	private String METHOD_NAME = "GetRouteDetailsWithCoordinates";
	private String METHOD_NAME_ALL = "GetAllFaresFromDispatch";
	private static final String TAG = "GetDirectionFromDispatc";
	private ArrayList<LatLng> mViaPoints;
	private PolylineOptions polylineOptions;
	private PolylineOptions blackPolylineOptions;
	private Polyline greyPolyLine;
	private Polyline blackPolyline;
	/**
	 * Static so that any instance can cancel the animator a previous instance started.
	 */
	private static ValueAnimator polylineAnimator;
	/**
	 * isDriverDirection is only set by the first constructor; when true, the pickup and drop
	 * markers get fixed passenger and car icons.
	 */
	private boolean isTracking=false,isDriverDirection;
	private String totxt,fromtxt,eta_txt;
	List<String> viaAddressName;
	/**
	 * Only the last constructor sets isRebook; the other constructors leave it null, and null is
	 * then sent in the request.
	 */
	private String isRebook;

	/**
	 * Tracking setup: driver-direction icons, the given travel mode, and camera padding instead of
	 * screen-fit framing.
	 */
	public GetDirectionFromDispatch(Context mContext, GoogleMap mMapDirections,String mode) {
		this.mContext = mContext;
		this.mMapDirections = mMapDirections;
		this.mode=mode;
		isTracking=true;
		isDriverDirection=true;
	}

	/**
	 * Sets only context, map and tracking flag; mode keeps "driving" and isDriverDirection stays
	 * false, so default marker icons are used.
	 */
	public GetDirectionFromDispatch(Context mContext, GoogleMap mMapDirections,boolean isTracking) {
		this.mContext = mContext;
		this.mMapDirections = mMapDirections;
		this.isTracking=isTracking;
}


	/**
	 * Full form: when isTracking is false, fromtxt, eta_txt and totxt label custom pickup and drop
	 * markers. viaAddressName supplies one title per via marker, in the order the parser returns
	 * the vias.
	 */
	public GetDirectionFromDispatch(Context mContext, GoogleMap mMapDirections,
									boolean isTracking, String totxt, String fromtxt, String eta_txt,
									List<String> viaAddressName, String isRebook) {
		this.viaAddressName = viaAddressName;
		this.mContext = mContext;
		this.mMapDirections = mMapDirections;
		this.isTracking = isTracking;
		this.totxt=totxt;
		this.fromtxt=fromtxt;
		this.eta_txt=eta_txt;
		this.isRebook=isRebook;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A failure to create or show the dialog is only logged, so mDialog can be null later,
		// which is why each dismiss checks it.
		try
		{
			mDialog= new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
			mDialog.setTitleText("Getting Directions");
			mDialog.setContentText("Please Wait");
			mDialog.setCancelable(false);
			mDialog.show();

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try
		{
			// A null or empty result means the request failed or the input had fewer than two
			// addresses; the listener then gets null.
			if(result!=null&&!result.isEmpty())
			{
				JSONObject jSon=new JSONObject(result);
				if(jSon.getBoolean("HasError"))
				{
					if(mMilageListener != null)
					{
						if(mMilageListener != null) {
							// The "restrictmsg__" prefix lets the listener tell a server message
							// apart from a mileage sentence.
							mMilageListener.setMilage("restrictmsg__" + jSon.getString("Message"));
						}
						else
						{
							mMilageListener.setMilage(null);
						}
					}
				}

				else
				{
					// Data and its GoogleResponse are JSON strings nested inside the response, so
					// each is parsed again as its own object.
					JSONObject Data=new JSONObject(jSon.getString("Data"));
					DirectionsJSONParser parser;
					parser=new DirectionsJSONParser(isvia);
					JSONObject GoogleResponse=new JSONObject(Data.getString("GoogleResponse"));
					String status = GoogleResponse.getString("status");
					// For any status other than "OK", nothing is drawn and the listener gets no
					// call.
					if(status.equals("OK"))
					{
						double lat=0,lng=0;
						MarkerOptions markerOptionsPickup=new MarkerOptions();
						if(isDriverDirection)
						{
							markerOptionsPickup.icon(BitmapDescriptorFactory.fromResource(R.drawable.bc_passengerpin));
						}
						MarkerOptions markerOptionsDrop=new MarkerOptions();
						if(isDriverDirection)
						{
							markerOptionsDrop.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
						}
						List<List<HashMap<String, String>>> routes =parser.parse(GoogleResponse);
						int location=0;
						if(DirectionsJSONParser.milesString!=null)
						{
							// Keeps the parser's text before "distance is " and puts the server's
							// Mileage after it. For example, "Total distance is 3.2 miles" with
							// Mileage "4.1" becomes "Total distance is 4.1 miles.". If the phrase
							// is missing, the whole text is kept before the appended part.
							String miles = DirectionsJSONParser.milesString.split("distance is ")[0];
							miles =  miles+"distance is "+ Data.getString("Mileage")+ " miles.";
							if(!miles.isEmpty() && mMilageListener != null)
							{
								mMilageListener.setMilage(miles);
							}
						}
						// Anchor (1, 0) puts the marker's top-right corner on the point.
						markerOptionsPickup.anchor(1, 0);
						PolylineOptions lineOptions =new PolylineOptions();

						// Traversing the points of the first route
						LatLngBounds.Builder latLongBuilder=LatLngBounds.builder();
						try {
							lineOptions.width(10);
							lineOptions.geodesic(true);
							lineOptions.jointType(JointType.DEFAULT);

							lineOptions.startCap(new RoundCap());
							lineOptions.endCap(new RoundCap());


							lineOptions.color(mContext.getResources().getColor(cn.pedant.SweetAlert.R.color.booknow_dark));
							ArrayList<LatLng > tempPoints = new ArrayList<LatLng>();
							// Only the first route is used; a point whose lat or lng fails to
							// parse is skipped rather than ending the loop.
							for (int j = 0; j < routes.get(0).size(); j++)
							{
								try
								{
									lat = Double.parseDouble(routes.get(0).get(j).get("lat"));
									lng = Double.parseDouble(routes.get(0).get(j).get("lng"));
									LatLng point = new LatLng(lat, lng);
									lineOptions.add(point);
									latLongBuilder.include(point);
									tempPoints.add(point);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							try
							{
								// polylineFlasher draws the visible grey line and the animated
								// dark line; lineOptions itself is only added to the map in
								// walking mode.
								polylineFlasher(mMapDirections,tempPoints);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							lat = 0;
							lng = 0;
							try 	// pickup marker at the first point of the route
							{
								// If the first point can't be parsed, lat and lng stay 0 and the
								// pickup marker is placed at 0,0.
								lat = Double.parseDouble(routes.get(0).get(location).get("lat"));
								lng = Double.parseDouble(routes.get(0).get(location).get("lng"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							markerOptionsPickup.position(new LatLng(lat, lng));
							// The drop marker takes the last parsed point; with no parsed points
							// get(-1) throws, the outer catch sends null to the listener, and no
							// markers are added.
							markerOptionsDrop.position(lineOptions.getPoints().get(lineOptions.getPoints().size() - 1));

							if(!isTracking)	// custom pickup and dropoff markers with their texts
							{
								String dateString = "";

								// For example, eta_txt "5" gives the subtitle "ETA 5 min(s)"; an
								// empty eta_txt gives no subtitle.
								dateString = eta_txt.equals("") ? "":  "ETA "+eta_txt+ " min(s)";

								String MarkerName = fromtxt;
								// Labels over 40 characters are cut to 40 and get "...", so a
								// label is at most 43 characters.
								if(MarkerName.length()>40) { MarkerName=MarkerName.substring(0,40)+"..."; }

								markerOptionsPickup.icon(BitmapDescriptorFactory.fromBitmap(HomeFragment.createCustomPickDropMarker(mContext, MarkerName, dateString, true)));

								String MarkerName2 = totxt;
								if(MarkerName2.length()>40) { MarkerName2=MarkerName2.substring(0,40)+"..."; }
								markerOptionsDrop.icon(BitmapDescriptorFactory.fromBitmap(HomeFragment.createCustomPickDropMarker(mContext, MarkerName2, "", false)));
								// Anchor (0, 0) puts the drop label's top-left corner on the
								// point.
								markerOptionsDrop.anchor(0, 0);

							}

							// Tags mark which marker is which for code that reads them back.
							mMapDirections.addMarker(markerOptionsPickup).setTag("pickup");
							mMapDirections.addMarker(markerOptionsDrop).setTag("drop");


							if(mode.toLowerCase().equals("walking"))  //When mode walking dotted line add
							{
								// The walking pattern alternates dots with 10-pixel gaps.
								mMapDirections.addPolyline(lineOptions).setPattern(Arrays.<PatternItem>asList(new Dot(), new Gap(10)));
							}

							if(parser.getVias()!=null && parser.getVias().size()>0)
							{
								mViaPoints = parser.getVias();
								Log.d(TAG, "onPostExecute: mViaPoints Size  = "+mViaPoints.size());
								int count = 0;
								for (LatLng viaPoint : mViaPoints) {
									MarkerOptions options = new MarkerOptions();
									options.icon(BitmapDescriptorFactory.fromResource(R.drawable.via));
									options.position(viaPoint);
									Marker mMarker = mMapDirections.addMarker(options);
									// viaAddressName is read by the same counter as the parsed
									// vias, so it must hold at least as many names as the parser
									// returns.
									String getVia = viaAddressName.get(count);
									if(getVia.length()>40) { getVia=getVia.substring(0,40)+"..."; }
									mMarker.setTitle(getVia);
									count++;
									mMarker.setSnippet("Via");
								}
							}

							double getMile = 0.00;
							try
							{
								String miles = Data.getString("Mileage");
								// Parsing Mileage also chooses the camera path: if it is not a
								// number, the catch below falls back to an 800x400 bounds update
								// with no padding.
								getMile = Double.parseDouble(miles);

								if(!isTracking)		//zoomlevel as per height used for marker add
								{
									DisplayMetrics metrics = new DisplayMetrics();
									((MainActivityNew)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
									// Fits the route into the screen size minus 10 pixels of
									// height and 50 of width, with 180 pixels of padding, leaving
									// room for the marker labels.
									int heightmarkerAdd = metrics.heightPixels-10;
									int widthmarkerAdd = metrics.widthPixels-50;
									CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLongBuilder.build(), widthmarkerAdd,heightmarkerAdd, 180);
									mMapDirections.animateCamera(cu);
								}
								else
								{
									// This form uses the map view's own size, so the map must
									// already be laid out.
									CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLongBuilder.build(), 200);
									mMapDirections.animateCamera(cu);
								}


							}
							catch (Exception e)
							{
								e.printStackTrace();
								CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLongBuilder.build(), 800,400, 0);
								mMapDirections.animateCamera(cu);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if(mMilageListener != null)
							{
								 mMilageListener.setMilage(null);
							}
						}
					}
				}

			}
			else
			{
				if(mMilageListener != null){
					mMilageListener.setMilage(null);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
			if(mMilageListener != null) {
				mMilageListener.setMilage(null);
			}
		}
		if(mDialog!=null) {
			mDialog.dismiss();
		}
	}
	@Override
	protected String doInBackground(String[]... params)
	{
		Gson gson = new Gson();
		if(params[0] != null&&params[0].length>=2)
		{
			if(params[0].length>2)
			{
				isvia=true;
			}
			mViaPoints = new ArrayList<LatLng>();
			viaString = new ArrayList<String>();
			for (int position = 0; position < params[0].length; position++)
			{
				// Positions 0 and 1 are the pickup and drop-off; every later entry becomes a via,
				// in order.
				if(position!=0&&position!=1)
				{
					try {
						viaString.add(params[0][position]);
						params[0][position].contains(",");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			try
			{
				// Fills the shared GOOGLE_API_KEY from preferences only while it is empty, so once
				// set it is reused by later tasks.
				if(CommonVariables.GOOGLE_API_KEY.equals(""))
				{
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
					CommonVariables.GOOGLE_API_KEY = pref.getString(Config.MapKey, ""); // getting String
				}
			}catch (Exception e){}

			try
			{
				BookingInformation bookingInformation=new BookingInformation();
				bookingInformation.FromAddress=params[0][0];
				bookingInformation.ToAddress=params[0][1];
				// Each via is sent with the type "Address", in the order given.
				ViaAddresses viaAddresses[]=new ViaAddresses[viaString.size()];
				for(int j=0; j<viaString.size(); j++)
				{
					ViaAddresses viaAddress=new ViaAddresses();
					viaAddress.Viaaddress=viaString.get(j);
					viaAddress.Viatype="Address";
					viaAddresses[j]=viaAddress;
				}
				bookingInformation.Via=viaAddresses;
				bookingInformation.DistanceType="shortest";
				bookingInformation.Miles="";
				bookingInformation.isRebook=isRebook;



				String bookingInfo = gson.toJson(bookingInformation);
				SoapHelper.Builder builder = new SoapHelper.Builder(2,mContext);
				// The uniqueKey property is the client id followed by HASHKEY_VALUE, and the
				// region is always "GB".
				builder.setMethodName(METHOD_NAME,true)
						.addProperty(KEY_DEFAULT_CLIENT_ID,CommonVariables.clientid,PropertyInfo.STRING_CLASS)
						.addProperty(Booking_information,bookingInfo,PropertyInfo.STRING_CLASS)
						.addProperty("region","GB",PropertyInfo.STRING_CLASS)
						.addProperty("mapKey",CommonVariables.GOOGLE_API_KEY,PropertyInfo.STRING_CLASS)
						.addProperty(KEY_HASHKEY,CommonVariables.clientid+HASHKEY_VALUE,PropertyInfo.STRING_CLASS);

				try
				{
					// The response string goes unchanged to onPostExecute, which expects JSON with
					// HasError and a Data string.
					return builder.getResponse();
				}catch (Exception e)
				{
					e.printStackTrace();
					if(mDialog!=null) {
						mDialog.dismiss();
					}

					return null;
				}
			}
			catch (Exception m)
			{
				m.printStackTrace();
			}
		}

		return null;
	}
	/**
	 * The listener must be set before the task finishes to get a result. It receives the mileage
	 * sentence, a "restrictmsg__"-prefixed server message, or null on failure.
	 */
	public void setMilageListener(GoogleDirectionsMilageCallback listener) {
		mMilageListener = listener;
	}
	public interface GoogleDirectionsMilageCallback
	{
		public void setMilage(String m);
	}

	/**
	 * Lays a 5-pixel grey line and a 7-pixel dark line over the same points, then repeatedly grows
	 * the dark line from the start. The animator runs from 0 to 100 over 2000 ms, after a 500 ms
	 * delay. On each frame the dark line gets the first size × value / 100 points of the grey
	 * line. For example, with 250 points at value 40, it shows 100 points.
	 */
	private void polylineFlasher(GoogleMap mMap, List<LatLng> points)
	{
		polylineOptions = new PolylineOptions();

		polylineOptions.color(mContext.getResources().getColor(cn.pedant.SweetAlert.R.color.text_content));
		polylineOptions.width(5);
		polylineOptions.startCap(new RoundCap());
		polylineOptions.endCap(new RoundCap());
		polylineOptions.jointType(JointType.ROUND);

		polylineOptions.addAll(points);
		greyPolyLine = mMap.addPolyline(polylineOptions);

		blackPolylineOptions = new PolylineOptions();
		blackPolylineOptions.width(7);
		blackPolylineOptions.color(mContext.getResources().getColor(cn.pedant.SweetAlert.R.color.booknow_dark));
		blackPolylineOptions.startCap( new RoundCap());
		blackPolylineOptions.endCap( new RoundCap());
		blackPolylineOptions.jointType(JointType.ROUND);
		blackPolylineOptions.addAll(points);
		blackPolyline = mMap.addPolyline(blackPolylineOptions);
		// The previous route's animator is cancelled, so only the latest route's line animates.
		if(polylineAnimator!=null) {
			polylineAnimator.cancel();
		}
		polylineAnimator = ValueAnimator.ofInt(0, 100);
		polylineAnimator.setDuration(2000);
		polylineAnimator.setStartDelay(500);
		// Repeats until the next route is drawn.
		polylineAnimator.setRepeatCount(ValueAnimator.INFINITE);
		polylineAnimator.setInterpolator(new LinearInterpolator());
		polylineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				try
				{
					// Reads the points back from the grey polyline rather than from the method's
					// list, so the dark line always follows what the grey line holds.
					List<LatLng> points = greyPolyLine.getPoints();
					int percentValue =(int)valueAnimator.getAnimatedValue();
					int size = points.size();
					int newPoints = (int)(size * (percentValue / 100.0f));
					// At value 0 the sublist is empty, so the dark line vanishes at the start of
					// each cycle.
					List<LatLng> p = points.subList(0, newPoints);
					blackPolyline.setPoints(p);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		polylineAnimator.start();

	}
}
