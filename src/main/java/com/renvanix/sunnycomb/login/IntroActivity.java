/*
 * Shows a three-page intro pager with login, signup, Facebook and skip buttons, each of which
 * opens a different activity. onCreate prepares UtilProf and ProfileManager, builds the pager and
 * indicator, sets up the buttons and logs a startup count. onClick uses the _intent field as a
 * guard, so only one navigation starts until onWindowFocusChanged clears it when the window gets
 * focus again. Each flat button's view id is replaced by its label's string resource id, and
 * onClick switches on that id.
 */
package com.renvanix.sunnycomb.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.ModPageChangeListener;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.PageIndicator;
import com.renvanix.sunnycomb.view.TextButton;

public class IntroActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * These are parallel arrays. Index i pairs a label with a name used to find resources; for
	 * example, i=1 gives the view "flat_signup" and the colors "signup" and "signup_on".
	 */
	private int[] resIdString = {R.string.login, R.string.signup, R.string.use_facebook_account };
	private String[] buttonName = { "login", "signup", "use_facebook"};
	private Intent _intent = null;
	LogCountTag logCountTag = null;
	private UtilProf utilProf;
	private ProfileManager profileManager;

	private ViewPager viewPager;
	private PageIndicator pageindicator;
	private TextButton skip_txt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity);
		utilProf = new UtilProf(this);
		profileManager = ProfileManager.getInstance();
		profileManager.init(this);
		
		initPageIndicator();
		setupButtons();
		logCountTag = new LogCountTag(this, getIntent());
		logCountTag.countLog(LogCountTag.CountTag.STARTUP, LogCountTag.CountTag.INTRO);
	}

	//-------------------------------------------------------------------------------------------------------------
	/*
	 *  Pageview init and PageIndicator init
	 */
	private void initPageIndicator() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
		// The indicator is updated whenever the scroll state changes, taking the pager's current
		// item.
		viewPager.setOnPageChangeListener(new ModPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) {
				pageindicator.setCurrentPage(viewPager.getCurrentItem());    //Set page indicator
			}
		});
		
		pageindicator = (PageIndicator) findViewById(R.id.pageindicator);
		pageindicator.setColorResource(R.color.indicator_intro_current, R.color.indicator_intro_normal);
		pageindicator.setSizeResource(R.dimen.dp18, R.dimen.dp3);
		// The indicator's page count is fixed at 3 here and is not read from the adapter.
		pageindicator.setNumberOfPages(3);
		pageindicator.setCurrentPage(0);
	}
	
	
	private void setActivityAnimSlideStart() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	private void setActivityAnimAlphaStart() {
		overridePendingTransition(R.anim.alpha_in_right, R.anim.alpha_out_left);
	}
	
	//button event
	public void onClick(final View view) {
		// A non-null _intent means a navigation has already started, so further clicks are
		// ignored.
		if(_intent == null){	 		
			switch (view.getId()) {
				case R.string.login:
					_intent = new Intent(this, LoginActivity.class);
					break;
					
				case R.string.signup:
					_intent = new Intent(this, RegisterNewAccountActivity.class);					
					break;
					
				case R.string.use_facebook_account:
					_intent = new Intent(this, LoginWithFacebookActivity.class);	
					break;
					
				// Skip marks the intro as seen through UtilProf, logs the skip count and goes to
				// SettingUnitsActivity instead of an account screen.
				case R.id.skip_view:
					utilProf.setIntroStatus(true);
					
					logCountTag.countLog(LogCountTag.CountTag.INTRO, LogCountTag.CountTag.SKIP);
					_intent = new Intent(this, SettingUnitsActivity.class);
					
					break;
					
				default:
					break;
			}
			
			if (_intent != null) {
				/*	pass the origin to the next activity  */
				_intent.putExtra("from", "intro");
				_intent.putExtra("tag_from", LogCountTag.CountTag.INTRO);
				startActivity(_intent);
				
				// Skip uses the fade animation and the other buttons use the slide.
				if (view.getId() == R.id.skip_view)
					setActivityAnimAlphaStart();
				else
					setActivityAnimSlideStart();
				
				// Finishing removes the intro from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		}
	}

	
	//set up buttons 
	private void setupButtons(){
		int i,tag;
		
		FlatButtonView  fbv;
		String pkgName = this.getPackageName();
		int btnTxtSize       = getDimen(R.dimen.dp20);
		
		SCFontStyle fontStyle = SCFontStyle.getInstance();
		Typeface tf = fontStyle.getRegular();
		int id_on, id;
		
		for (i = 0; i < resIdString.length; i++) {			
			tag = resIdString[i]; 	
			// Resource ids are looked up by name through getIdentifier, so the layout and color
			// names must follow the buttonName pattern.
			id = getId(pkgName,"id","flat_" + buttonName[i]);
			
			fbv = (FlatButtonView) findViewById(id);
			
			id = getId(pkgName,"color",buttonName[i]);		
			id_on = getId(pkgName,"color",buttonName[i]+"_on");
			
			fbv.setBtnParam(getString(resIdString[i]), Color.WHITE, getColorValue(id), btnTxtSize, tf);
			fbv.setTouchColor(getColorValue(id_on));
			fbv.setOnClickListener(this);
			// onClick switches on this string id, so reordering resIdString or buttonName changes
			// which activity each button opens.
			fbv.setId(tag);//view id is the label's string resource id
		}
		
		//set up "skip" button
		skip_txt = (TextButton) findViewById(R.id.skip_view);
		skip_txt.setId(R.id.skip_view);
		skip_txt.setParam(R.dimen.dp14, fontStyle.getLight(), getColorValue(R.color.intro_skip), -1);
		skip_txt.setOnClickListener(this);
	}
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Clearing _intent whenever focus returns, for example after a dialog closes, allows
	    // clicks again.
	    if (hasFocus)  _intent = null;
	}
	
	private int getColorValue(int id){ return getResources().getColor(id);}

	private int getDimen(int resid) {
		return getResources().getDimensionPixelSize(resid);
	}
	
	private int getId(String pkgName,String defType, String rName){ return getResources().getIdentifier(rName, defType, pkgName); }
	
	@Override
	protected void onResume() { super.onResume(); }
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
