/*
 * onCreate reads the extras, loads and clamps the six values, finds the views and draws the chart,
 * in that order. find needs isEdit, and showValues needs the views that find stored. The values
 * live in one array indexed by the HOT to RAIN constants, which also index the parallel id arrays
 * and PARAM_NAMES, so all of them must keep the same order. Each - or + press changes one value
 * and redraws the whole chart. Done first stores the values in UtilProf, then posts the profile,
 * and the screen moves on only when the reply's status auth passes isOK.
 */
package com.renvanix.sunnycomb.wxprof;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.HttpPostMultipartTask;
import com.renvanix.libwnijson.UtilJson;
import com.renvanix.libwniutil.UtilDevice;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilTime;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.loader.data.ProfileData;
import com.renvanix.sunnycomb.util.UtilProf;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Weather profile: how much a user minds heat, cold, wind, sunlight, humidity and rain, each 0 to
 * 5, drawn as a hexagon chart. Another user's values come from the ProfileData in the "WxProf"
 * extra, one's own ("isMy") from UtilProf. With "isEdit" each value has - and + buttons, and Done
 * keeps the values in UtilProf and sends them with the profile submit. With "isNew", the last step
 * of sign-up, Done (and back) go on to HexActivity.
 */
public class WxProfActivity extends SunnycombActivityBase {

	private static final String API_PROF_SUBMIT = "http://g.service.example/app/api_prof_submit.cgi";

	/**
	 * This is the upper bound for every value. The chart step of hexSize / 10 puts a value of 5 at
	 * half the hexagon's width from the centre.
	 */
	private static final int MAX_VALUE = 5;

	/** The values in chart order, clockwise from the top: hot, cold, wind, sunlight, humid, rain. */
	private static final int HOT = 0;
	private static final int COLD = 1;
	private static final int WIND = 2;
	private static final int SUNLIGHT = 3;
	private static final int HUMID = 4;
	private static final int RAIN = 5;

	/** The names the profile answer and the submit use, in chart order. */
	private static final String[] PARAM_NAMES = { "profile_hot", "profile_cold", "profile_wind",
			"profile_sunlight", "profile_humid", "profile_rain" };

	private static final int[] LABEL_IDS = { R.id.wxprof_label_hot, R.id.wxprof_label_cold,
			R.id.wxprof_label_wind, R.id.wxprof_label_sunlight, R.id.wxprof_label_humid, R.id.wxprof_label_rain };
	private static final int[] VALUE_IDS = { R.id.wxprof_value_hot, R.id.wxprof_value_cold,
			R.id.wxprof_value_wind, R.id.wxprof_value_sunlight, R.id.wxprof_value_humid, R.id.wxprof_value_rain };
	private static final int[] MINUS_IDS = { R.id.wxprof_minus_hot, R.id.wxprof_minus_cold,
			R.id.wxprof_minus_wind, R.id.wxprof_minus_sunlight, R.id.wxprof_minus_humid, R.id.wxprof_minus_rain };
	private static final int[] PLUS_IDS = { R.id.wxprof_plus_hot, R.id.wxprof_plus_cold,
			R.id.wxprof_plus_wind, R.id.wxprof_plus_sunlight, R.id.wxprof_plus_humid, R.id.wxprof_plus_rain };

	/**
	 * These flags are set only from the intent. When extra.isValid() is false they stay false and
	 * wxProf stays null, which shows a read-only chart of zeros.
	 */
	private boolean isNew = false;
	private boolean isEdit = false;
	private boolean isMy = false;
	private ProfileData wxProf = null;

	/**
	 * Six slots in HOT to RAIN order; its length bounds every loop over the views and names.
	 */
	private final int[] values = new int[6];

	private UtilProf utilProf;
	private ProfileManager profMngr;
	private HttpPostMultipartTask httpPostTask = null;

	private FrameLayout chartFrame;
	/**
	 * labelViews keeps the layout's labels; showValues copies their text onto the names it places
	 * around the chart.
	 */
	private final TextView[] labelViews = new TextView[6];
	private final TextView[] valueViews = new TextView[6];
	private Button doneButton;
	/**
	 * Side of the square chart in pixels, set once in find and used by every redraw.
	 */
	private int chartSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxprof_activity);

		utilProf = new UtilProf(this);
		profMngr = ProfileManager.getInstance();
		profMngr.init(this);

		getIntentParams(getIntent());
		loadValues();
		find();
		showValues();
	}

	private void getIntentParams(Intent intent) {
		IntentExtra extra = new IntentExtra(intent);
		if (extra.isValid()) {
			isNew = intent.getBooleanExtra("isNew", false);
			isEdit = intent.getBooleanExtra("isEdit", false);
			isMy = intent.getBooleanExtra("isMy", false);
			// Null when the extra is missing; loadValues then leaves the values at 0 unless isMy
			// is set.
			wxProf = (ProfileData) intent.getSerializableExtra("WxProf");
		}
	}

	/**
	 * One's own values come from UtilProf, another user's from the ProfileData passed in; with
	 * neither, all are 0.
	 */
	private void loadValues() {
		if (isMy) {
			values[HOT] = utilProf.getWxProfHot();
			values[COLD] = utilProf.getWxProfCold();
			values[WIND] = utilProf.getWxProfWind();
			values[SUNLIGHT] = utilProf.getWxProfSunlight();
			values[HUMID] = utilProf.getWxProfHumid();
			values[RAIN] = utilProf.getWxProfRain();
		} else if (wxProf != null) {
			values[HOT] = wxProf.getWxProfHot();
			values[COLD] = wxProf.getWxProfCold();
			values[WIND] = wxProf.getWxProfWind();
			values[SUNLIGHT] = wxProf.getWxProfSunlight();
			values[HUMID] = wxProf.getWxProfHumid();
			values[RAIN] = wxProf.getWxProfRain();
		}
		for (int i = 0; i < values.length; i++) {
			// A stored or received value outside 0 to 5, say 7, is shown and sent as 5.
			values[i] = clamp(values[i]);
		}
	}

	private void find() {
		SCFontStyle fontStyle = SCFontStyle.getInstance();

		chartFrame = (FrameLayout) findViewById(R.id.wxprof_chart);
		// The chart is a square of three quarters of the screen's shorter side.
		CommonParams params = CommonParams.getInstance();
		// For example, a 1080 x 1920 display gives 810.
		chartSize = Math.min(params.getDispWidth(), params.getDispHeight()) * 3 / 4;
		ViewGroup.LayoutParams frameLp = chartFrame.getLayoutParams();
		frameLp.width = chartSize;
		frameLp.height = chartSize;
		chartFrame.setLayoutParams(frameLp);

		for (int i = 0; i < values.length; i++) {
			// Copied into a final local so each listener keeps its own index.
			final int index = i;
			labelViews[i] = (TextView) findViewById(LABEL_IDS[i]);
			// Every id in the four arrays must exist in wxprof_activity, since the views found are
			// used without a null check.
			labelViews[i].setTypeface(fontStyle.getRegular());
			valueViews[i] = (TextView) findViewById(VALUE_IDS[i]);
			valueViews[i].setTypeface(fontStyle.getMedium());

			Button minus = (Button) findViewById(MINUS_IDS[i]);
			Button plus = (Button) findViewById(PLUS_IDS[i]);
			if (isEdit) {
				minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeValue(index, -1);
					}
				});
				plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeValue(index, 1);
					}
				});
			} else {
				// GONE, so in view mode the buttons take no space in the layout.
				minus.setVisibility(View.GONE);
				plus.setVisibility(View.GONE);
			}
		}

		doneButton = (Button) findViewById(R.id.wxprof_done);
		if (isEdit) {
			// The button reads next during sign-up and save otherwise; both do the same thing.
			doneButton.setText(isNew ? R.string.next : R.string.save);
			doneButton.setTypeface(fontStyle.getRegular());
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		} else {
			doneButton.setVisibility(View.GONE);
		}
	}

	private void changeValue(int index, int delta) {
		// For example, pressing + on a value at 5 clamps back to 5, and then nothing is redrawn.
		int value = clamp(values[index] + delta);
		if (value != values[index]) {
			values[index] = value;
			showValues();
		}
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(MAX_VALUE, value));
	}

	/**
	 * Writes the numbers and draws the chart again: the coloured hexagon, the line through the
	 * values, a dot on each value and the names at the tips.
	 */
	private void showValues() {
		for (int i = 0; i < values.length; i++) {
			valueViews[i].setText(String.valueOf(values[i]));
		}

		// Every child is built again on each change; nothing from the previous drawing is reused.
		chartFrame.removeAllViews();
		// The hexagons take up the middle 60% of the square, leaving room for the names.
		int hexSize = chartSize * 3 / 5;
		// For chartSize 810 this gives hexSize 486 and offset 162, so the hexagon sits 162 px in
		// from each side.
		int offset = (chartSize - hexSize) / 2;

		// Added first so the line, dots and names added after it are drawn on top, as FrameLayout
		// draws children in the order they were added.
		WxChartView chartView = new WxChartView(this, hexSize, hexSize);
		chartFrame.addView(chartView, frameParams(hexSize, hexSize, offset, offset));

		// WxChartLine takes a List<Integer>, so the array is boxed into one in the same order.
		List<Integer> wxrank = new ArrayList<Integer>();
		for (int value : values) {
			wxrank.add(value);
		}
		WxChartLine chartLine = new WxChartLine(this, hexSize, hexSize, wxrank);
		chartFrame.addView(chartLine, frameParams(hexSize, hexSize, offset, offset));

		float center = chartSize / 2f;
		// One value step from the centre: 486 / 10 = 48.6 px, so a value of 5 reaches 243 px.
		float step = hexSize / 10f;
		// At least 4 px; for 486 it is 486 / 12 = 40.
		int dotSize = Math.max(4, hexSize / 12);
		// Each name gets a box twice the margin wide and one margin high, at least 1 px, centred
		// on its point.
		int labelWidth = offset * 2;
		int labelHeight = Math.max(1, offset);
		for (int i = 0; i < values.length; i++) {
			// Same angles as WxChartLine: index 0 at the top, then every 60 degrees clockwise.
			double radian = Math.PI * (90 - 60 * i) / 180;
			// Screen y grows downward, hence the minus. With i = 0 (90 degrees) and value 3, x =
			// 405 and y = 405 - 3 * 48.6 = 259.2.
			float x = center + values[i] * step * (float) Math.cos(radian);
			float y = center - values[i] * step * (float) Math.sin(radian);
			WxChartDot dot = new WxChartDot(this, dotSize, dotSize);
			// Shifted by half the dot so its centre, not its corner, lands on the point; the int
			// casts drop the fraction.
			chartFrame.addView(dot, frameParams(dotSize, dotSize, (int) x - dotSize / 2, (int) y - dotSize / 2));

			// Names sit halfway between the hexagon's edge and the square's edge: 243 + 81 = 324
			// px from the centre.
			float distance = hexSize / 2f + offset / 2f;
			float lx = center + distance * (float) Math.cos(radian);
			float ly = center - distance * (float) Math.sin(radian);
			TextView name = new TextView(this);
			name.setText(labelViews[i].getText());
			name.setTextColor(Color.WHITE);
			name.setGravity(Gravity.CENTER);
			name.setTypeface(SCFontStyle.getInstance().getRegular());
			chartFrame.addView(name, frameParams(labelWidth, labelHeight,
					(int) lx - labelWidth / 2, (int) ly - labelHeight / 2));
		}
	}

	private FrameLayout.LayoutParams frameParams(int width, int height, int left, int top) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		// LEFT and TOP gravity make the margins act as plain x and y positions inside the frame.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.leftMargin = left;
		lp.topMargin = top;
		return lp;
	}

	/**
	 * Keeps the values, then sends them with the profile. Without an akey there is nothing to send
	 * and the screen goes on at once.
	 */
	private void save() {
		// The values are stored before any network call, so they stay saved on the device even if
		// the send fails.
		utilProf.setWxProfHot(values[HOT]);
		utilProf.setWxProfCold(values[COLD]);
		utilProf.setWxProfWind(values[WIND]);
		utilProf.setWxProfSunlight(values[SUNLIGHT]);
		utilProf.setWxProfHumid(values[HUMID]);
		utilProf.setWxProfRain(values[RAIN]);

		if (isEmpty(profMngr.getAkey())) {
			done();
		} else {
			sendProfile();
		}
	}

	/**
	 * The same multipart profile submit EditProfileActivity and SettingUnitsActivity make, with
	 * the stored profile and the six values.
	 */
	private void sendProfile() {
		// While a send is running, another press does nothing, and the button stays disabled until
		// onFinish.
		if (httpPostTask != null) {
			return;
		}
		doneButton.setEnabled(false);

		httpPostTask = new HttpPostMultipartTask(this, HttpPostMultipartTask.HpmtMode.HTTP,
				new HttpListener.OnHttpTaskListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(HttpListener.HttpResult resultCode, String result) {
						// Cleared first so a press after a failure can start a new task.
						httpPostTask = null;
						boolean ok = false;
						// A reply counts only if its status object has an auth field that passes
						// isOK. A missing auth field throws JSONException, which counts as a
						// failure.
						if (resultCode == HttpListener.HttpResult.RES_OK && UtilText.isString(result)) {
							try {
								JSONObject status = UtilJson.getJSONObject(new JSONObject(result), "status");
								ok = isOK(status.getString("auth"));
							} catch (JSONException e) {
								ok = false;
							}
						}
						// The screen may have closed while the request ran; then nothing on it is
						// touched.
						if (isFinishing()) {
							return;
						}
						if (ok) {
							done();
						} else {
							doneButton.setEnabled(true);
							Toast.makeText(WxProfActivity.this, R.string.failed_to_send_data, Toast.LENGTH_LONG).show();
						}
					}
				});

		UtilDevice utilDevice = new UtilDevice(this);
		UtilTime utilTime = new UtilTime(this);
		// The submit carries the whole stored profile along with the six values, read afresh on
		// every send.
		httpPostTask.setStringValue("akey", profMngr.getAkey());
		httpPostTask.setStringValue("locale", Locale.getDefault().toString());
		httpPostTask.setStringValue("tz", utilTime.getTimezoneID());
		httpPostTask.setStringValue("network", utilDevice.getSimOperator());
		httpPostTask.setStringValue("device", utilDevice.getModel());
		httpPostTask.setStringValue("gmail", utilProf.getAccount(this));
		httpPostTask.setStringValue("carrier", utilDevice.getCarrier());
		httpPostTask.setStringValue("os_ver", utilDevice.getOsVer());
		httpPostTask.setStringValue("app_ver", utilProf.getVersionNumber(""));

		httpPostTask.setStringValue("name", utilProf.getNickname());
		httpPostTask.setStringValue("bio", utilProf.getBio());
		httpPostTask.setStringValue("birthday", utilProf.getBirthday());
		httpPostTask.setStringValue("gender", utilProf.getGender());
		httpPostTask.setStringValue("units", profMngr.getTempUnits());
		httpPostTask.setStringValue("units_wind", profMngr.getWindUnits());
		httpPostTask.setStringValue("units_prec", profMngr.getPrecUnits());
		httpPostTask.setStringValue("notification", utilProf.getNotification() ? "1" : "0");
		httpPostTask.setStringValue("since", utilProf.getSinceNotice());
		httpPostTask.setStringValue("till", utilProf.getTillNotice());

		for (int i = 0; i < values.length; i++) {
			// Posted under PARAM_NAMES in chart order, for example profile_hot with "3".
			httpPostTask.setStringValue(PARAM_NAMES[i], String.valueOf(values[i]));
		}

		httpPostTask.execute(API_PROF_SUBMIT);
	}

	/**
	 * Sign-up ends on the main screen; an edit returns to the screen it came from.
	 */
	private void done() {
		if (isNew) {
			gotoHex();
		} else {
			finishWithSlide();
		}
	}

	private void gotoHex() {
		Intent intent = new Intent(this, HexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		setActivityAnimSlideStart();
		// finish takes this screen off the stack, so back from HexActivity does not return here.
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so the title is set again each time the window regains
		// focus.
		setNavigationBarTitle(getString(R.string.weather_profile));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpPostTask != null) {
			// A send still in flight is cancelled when the screen is destroyed.
			httpPostTask.cancel(true);
			httpPostTask = null;
		}
	}

	/**
	 * Back and the home button: during sign-up the account is already made, so they go on to the
	 * main screen without saving; otherwise they close the screen.
	 */
	@Override
	protected void finishActivity() {
		if (isNew) {
			gotoHex();
		} else {
			finishWithSlide();
		}
	}

	@Override
	protected void onWindowFocusChangedOnce() {
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_100;
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}
}
