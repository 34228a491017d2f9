/*
 * Screen where the user types a word and picks a mood icon, then submits both. onCreate builds the
 * header, footer and edit field in code and places them into containers from the XML layout. Each
 * focus change sets the navigation bar and runs the tutorial check. On submit, onClick checks the
 * input, posts it with location, time zone and locale data, and then opens CameraActivity with the
 * same values and the incoming compress flag before finishing itself.
 */
package com.renvanix.sunnycomb.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.ArrowView;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.MoodIconSelectorView;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.Locale;
import java.util.TimeZone;

public class ReportInputActivity extends SunnycombActivityBase implements OnClickListener{
	
	
	private EditText editText;
	private MoodIconSelectorView iconSelector;
	private FlatButtonView submitButton;
	private	 FeelingButton[] buttons;
	private SCFontStyle fontStyle;
	/**
	 * Pixel size read from R.dimen.tutorial_text_size and used for every text size on this screen.
	 */
	int defaultDp;
	private GpsLocation gpsLocation;
	private	UtilProf utilProf;
	/**
	 * Stays false unless the launching intent carries a valid "compress" extra, and is passed on
	 * unchanged to CameraActivity.
	 */
	private boolean compress = false;
	boolean shouldShowTutorial = true;

//************************************************************
//************************************************************
//			onCreate
//************************************************************
//************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_input_activity);
		
		WindowManager  winManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = winManager.getDefaultDisplay();
		if(Build.VERSION.SDK_INT >= 11){
			Point  sDetailSize = new Point();
			disp.getSize(sDetailSize);
		}

		// 前アクティビティのIntent情報
		getIntentParams();
		// Location and fonts come from shared getInstance objects; the city name from gpsLocation
		// becomes the navigation title and a post field.
		gpsLocation = GpsLocation.getInstance();
		fontStyle = SCFontStyle.getInstance();
		utilProf = new UtilProf(this);


		// getDimensionPixelSize already returns pixels, which is why every setTextSize call below
		// uses COMPLEX_UNIT_PX rather than sp or dp.
		defaultDp = getResources().getDimensionPixelSize(R.dimen.tutorial_text_size);


		//****************************************************
		//			RelativeLayoutのインスタンスの取得
		//****************************************************
		RelativeLayout upperTextLayout = (RelativeLayout)findViewById(R.id.upper_text);
		RelativeLayout editTextLayout  = (RelativeLayout)findViewById(R.id.edittext);
		RelativeLayout downerTextLayout = (RelativeLayout)findViewById(R.id.downer_text);

		//****************************************************
		//			共通利用するLayoutParams の取得
		//****************************************************
		RelativeLayout.LayoutParams layoutparams
		= new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		
		DisplayMetrics txtMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(txtMetrics);		
		// TextViewの取得
		TextView headerText = new TextView(this);
		TextView footerText = new TextView(this);

		//****************************************************
		//		headerText,footerText にパラメータを設定
		//****************************************************
		headerText.setLayoutParams(layoutparams);
		footerText.setLayoutParams(layoutparams);
		headerText.setTypeface(fontStyle.getRegular());
		footerText.setTypeface(fontStyle.getRegular());
		headerText.setText(getResources().getString(R.string.how_is_the_weather_feeling));
		footerText.setText(getResources().getString(R.string.and_your_face));
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultDp);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultDp);
		headerText.setTextColor(Color.WHITE);
		footerText.setTextColor(Color.WHITE);
		headerText.setGravity(Gravity.CENTER);
		footerText.setGravity(Gravity.CENTER);
		//****************************************************
		//		editText の RelativeLayout.LayoutParamsの作成
		//****************************************************
		int padding = (int)( 20 * txtMetrics.scaledDensity );
		RelativeLayout.LayoutParams paddinglayoutparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		paddinglayoutparams.setMargins(padding, 0, padding, 0);



		editText = new EditText(this);
		editText.setTypeface(fontStyle.getRegular());
		editText.setBackgroundDrawable(getResources().getDrawable (R.drawable.zabu_c7_white_solid_alpha));
		editText.setSingleLine();
		editText.setTextColor(Color.WHITE);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultDp);
		editText.setGravity(Gravity.CENTER);
		editText.setLayoutParams(paddinglayoutparams);
		
		// The views built in code are added into the placeholder RelativeLayouts from
		// report_input_activity, one view in each.
		upperTextLayout.addView(headerText);
		editTextLayout.addView(editText);
		downerTextLayout.addView(footerText);

		//****************************************************
		//			MoodIconSelectorView の利用
		//****************************************************
		iconSelector = (MoodIconSelectorView)findViewById(R.id.mood_icon_selector);

		//****************************************************
		//			submitButton の取得
		//****************************************************
		submitButton = (FlatButtonView)findViewById(R.id.share_button);
		// The button click is routed to this activity's onClick, which tells it apart from other
		// views by equality with submitButton.
		submitButton.setBtnParam(getResources().getString(R.string.share), getResources().getColor(R.color.sunnycomb_blue), Color.WHITE);
		submitButton.setTouchColor(getResources().getColor(R.color.submit_button_pressed));
		submitButton.setOnClickListener(this);
		// The same ADJECTIVE tag is later passed to CameraActivity as "tag_from".
		countLog(LogCountTag.CountTag.ADJECTIVE);
	}


	/**
	 *前のActicityのIntent情報を取得
	 */
	private void getIntentParams() {
		IntentExtra intentExtra = new IntentExtra(getIntent());
		if (intentExtra.isValid()) {
			compress = intentExtra.getBoolean("compress", false);
		}
	}

//************************************************************
//************************************************************
//			onWindowFocusChanged の実装
//************************************************************
//************************************************************
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The icon selector is initialised on every focus change, whether focus is gained or lost,
		// and again in onResume.
		iconSelector.init(this);
		if (hasFocus) {
			// Without a known city the title is set to an empty string.
			if (gpsLocation.getCity() != null) {
				setNavigationBarTitle(gpsLocation.getCity());
			} else {
				setNavigationBarTitle("");
			}
			setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                finishActivity();
	            }
	        });
			// Moves input focus to the edit field so typing starts there once the window has
			// focus.
			editText.requestFocus();
		}

		// Runs on every focus change, including focus loss; after the first run it only sets the
		// soft input mode.
		showTutorial();
	}

	@Override
	protected void onResume() {
		super.onResume();
		iconSelector.init(this);
		
	}

	@Override
	protected void finishActivity() {
		finish();
	}

//************************************************************
//************************************************************
//		onClick の実装
//************************************************************
//************************************************************
	@Override
	public void onClick(View v) {
		//****************************************************
		//			submitButton への処理
		//****************************************************
		if (v.equals(submitButton)) {
            
			// 未入力の場合はエラーメッセージを出す
            if (editText.getText() == null || editText.getText().toString().equals("")) {
                // An empty word stops the submit here, before any request is sent or any screen is
                // opened.
                Toast.makeText(this, R.string.input_your_feeling, Toast.LENGTH_SHORT).show();
                return;
            }

            // 顔アイコン未選択の場合はエラーメッセージを出す
            if (iconSelector.getMoodIconIndex() == -1) {
                // An index of -1 means no mood icon has been picked, so the submit stops here too.
                Toast.makeText(this, R.string.select_feeling_icon, Toast.LENGTH_SHORT).show();
                return;
            }

			// send adjective to server
            HttpPostTask httpPostTask = new HttpPostTask(this, new HttpListener.OnHttpTaskListener() {
                @Override
                public void onStart() {
                    // Do nothing.
                }

                @Override
                public void onFinish(HttpListener.HttpResult resultCode, String result) {
                    // Do nothing.
                }});
			// Both listener callbacks do nothing, so the post result is never checked and the code
			// below goes on to the camera screen without waiting for the server. The feeling is
			// sent as the decimal string of the icon index, so index 2 becomes "2".
			httpPostTask.setPostValue("akey", utilProf.getAkey());
			httpPostTask.setPostValue("tz", TimeZone.getDefault().getID());
			httpPostTask.setPostValue("locale", Locale.getDefault().toString());
			httpPostTask.setPostValue("lat", gpsLocation.getLat());
			httpPostTask.setPostValue("lon", gpsLocation.getLon());
			httpPostTask.setPostValue("location", gpsLocation.getCity());
			httpPostTask.setPostValue("adjective", editText.getText().toString());
			httpPostTask.setPostValue("feeling", String.valueOf(iconSelector.getMoodIconIndex()));
			httpPostTask.start("https://feeling.example/app/api_feeling_submit.cgi");






			// CameraActivity gets the same adjective and feeling strings that were posted, plus
			// the tag and the compress flag.
			Intent intent= new Intent(ReportInputActivity.this , CameraActivity.class);
			intent.putExtra("tag_from", LogCountTag.CountTag.ADJECTIVE);
			intent.putExtra("adjective", editText.getText().toString());
			intent.putExtra("feeling", String.valueOf(iconSelector.getMoodIconIndex()));
			intent.putExtra("compress", compress);
			startActivityWithAlpha(intent);


			// This screen is finished as soon as the camera screen is started, so going back from
			// the camera does not return to it.
			finishActivity();
		}else{

		//****************************************************
		//			feelingボタンへの処理
		//****************************************************

		for(int i = 0 ; i < 5 ; i++)
			{
				if(v.equals(buttons[i]))
					buttons[i].setSelected(true);
				else
					buttons[i].setSelected(false);
			}
		}
	}
	
	
	
	@Override
	protected void onWindowFocusChangedOnce() {
		// Overridden with an empty body, so the base class's once-only focus hook has no effect on
		// this screen.
		return;
	}
	
	/**
	 * @return Transparent Status/Navigation Bars
	 */
	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_0;
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any started activity that ends with RESULT_OK also closes this screen.
		if (resultCode == RESULT_OK) {
			finishActivity();
		}
	}

	private void showTutorial() {
		// Once the tutorial has been recorded as shown, the soft keyboard is forced visible
		// instead; on the run that shows the tutorial, the keyboard mode is left unchanged.
		if (utilProf.isTutorialReportShown()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			addTutorial(R.layout.tutorial_reportinput);

			// The views are looked up in tutorialLayout, which addTutorial is expected to have
			// filled from R.layout.tutorial_reportinput just above.
			ArrowView adjectiveArrow = (ArrowView) tutorialLayout.findViewById(R.id.adjective_arrow);
			adjectiveArrow.rotate(180);
			ArrowView faceiconArrow = (ArrowView) tutorialLayout.findViewById(R.id.faceicon_arrow);
			faceiconArrow.rotate(180);

			TextView adjectiveHint = (TextView) tutorialLayout.findViewById(R.id.adjective_hint);
			TextView iconHint = (TextView) tutorialLayout.findViewById(R.id.faceicon_hint);
			TextView tapToClose = (TextView) tutorialLayout.findViewById(R.id.tap_to_close);
			adjectiveHint.setTypeface(fontStyle.getRegular());
			adjectiveHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultDp);
			adjectiveHint.setTextColor(Color.WHITE);
			iconHint.setTypeface(fontStyle.getRegular());
			iconHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultDp);
			iconHint.setTextColor(Color.WHITE);
			// The tap-to-close text uses the medium face and its own color resource, while both
			// hints use the regular face in white.
			tapToClose.setTypeface(fontStyle.getMedium());
			tapToClose.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultDp);
			tapToClose.setTextColor(getResources().getColor(R.color.tap_to_close));

			// The flag is saved only after the tutorial is set up, so later focus changes skip the
			// tutorial branch.
			utilProf.setTutorialReportShown();
		}
	}
}
