/*
 * Shows one sky-matching report that arrives as a serialized SkymatchData in the intent, along
 * with a "from" extra read in onCreate. onResume rebuilds the hexagon image area and the text
 * fields, then starts a network download of the full photo. Until that download succeeds, the
 * embedded thumbnail bytes are shown, or a translucent hexagon placeholder when there are none. A
 * successful download is resized, hex-masked and shown; tapping it opens the unmasked bitmap full
 * screen in repo_img. isShowRepoImage records that state so a key-up or a tap closes the viewer
 * before the screen itself is left.
 */
package com.renvanix.sunnycomb.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.data.SkymatchData;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.Locale;

public class SkyMatchViewActivity extends SunnycombActivityBase {
	/**
	 * Only the value "top" is ever tested: it switches the title to city plus date and hides the
	 * location and date fields.
	 */
	private String fromPage = "";
	/**
	 * Kept so the anonymous download listener can pass the activity as a Context, since inside the
	 * listener "this" is the listener.
	 */
	private SkyMatchViewActivity ref = this;
	private SkymatchData repodata;
	private PinchImageView repo_img;
	/**
	 * Unmasked downloaded photo, shown by the full-screen viewer and recycled in onDestroy.
	 */
	private Bitmap repoBitmap;
	/**
	 * True while the full-screen viewer is visible; onKeyUp checks it so that a key-up closes the
	 * viewer first.
	 */
	private boolean isShowRepoImage = false;
	
	private TextView reporter_name_tv;
	private LinearLayout instagram_reporter_layout;
	
	/**
	 * repoImage and dh are recreated by each makeImageView call, and are held here so the previous
	 * pair can be removed from the frame.
	 */
	private ImageView repoImage;
	private DrawHex dh;
	
	private ReportViewUtil repoViewUtil;
	private SCFontStyle fontStyle;
	
	/**
	 * Hexagon size in pixels, set in makeImageView and reused as the target size when resizing the
	 * downloaded photo.
	 */
	private float repoImgWidth;
	private float repoImgHeight;
	private CommonParams commonParams;
	
	final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	
	private UtilProf utilProf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skymatch_view_activity);
		
		utilProf = new UtilProf(this);
		
		repoViewUtil = new ReportViewUtil();
		fontStyle = SCFontStyle.getInstance();
		
		IntentExtra intentExtra = new IntentExtra(getIntent());
		// May be null when the extra is missing; makeImageView then shows an error toast and
		// finishes the activity.
		repodata = (SkymatchData) intentExtra.getSerializable("skymatchdata");
		fromPage = intentExtra.getString("from");
		
		initWidgets();
		initCallbacks();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		countLog(LogCountTag.CountTag.SKYMATCH);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The report time is stored as a string, so Long.valueOf throws NumberFormatException if
		// it is not numeric.
		if(UtilText.isString(fromPage) && fromPage.equals("top")){
			long tm = Long.valueOf(repodata.getTm());
			setNavigationBarTitle(repodata.getCity(),repoViewUtil.makeDateString(getApplicationContext(), tm));
		}else{
			setNavigationBarTitle(getString(R.string.skymatching));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			setActivityAnimSlideFinish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the image views are removed and re-added each time the activity
		// returns to the foreground.
		makeReportViews();
		loadData();
	}
	
    @Override
    protected NaviBarAlpha getNaviBarAlpha() {
        return NaviBarAlpha.ALPHA_96;
    }
	
	@Override
	protected void finishActivity() {
		finish();
		setActivityAnimAlphaFinish();
	}
	
	private void initWidgets(){
		instagram_reporter_layout = (LinearLayout) findViewById(R.id.instagram_reporter_layout);

		reporter_name_tv = (TextView) findViewById(R.id.reporter_name_text);

		repo_img = (PinchImageView) findViewById(R.id.report_img);
	}
	
	private void initCallbacks() {
		instagram_reporter_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A swallowed NullPointerException makes a tap with a missing link do nothing; the
				// count is logged only after startActivity returns.
				try {
					Uri uri = Uri.parse(repodata.getLinkUrl());
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					countLog(LogCountTag.CountTag.SKYMATCH, LogCountTag.CountTag.INSTAGRAM);
				} catch (NullPointerException e) {
				}
			}
		});  
	}
	
	private void makeReportViews(){
		// makeImageView runs before the null check because it handles null data itself, by showing
		// a toast and finishing.
		makeImageView();
		if(repodata == null){
			return;
		}
		makeContentView();
		loadData();
	}
	
	private void makeImageView(){
		if(repodata == null){
			Toast.makeText(this, getString(R.string.resetpassword_error_unknwon),Toast.LENGTH_LONG).show();
			finishActivity();
		}else{
			commonParams = CommonParams.getInstance();
			// Width is 80% of the display, and height = width / sqrt(3) * 2, the point-to-point
			// height of a regular hexagon of that width. For example, a 1080 px display gives a
			// width of 864 and a height of about 997.7, which is cast to 997.
			repoImgWidth = (float) (commonParams.getDispWidth() * 0.8);
			repoImgHeight =(float) (repoImgWidth / Math.sqrt(3) * 2);
			FrameLayout fl_repo_img= (FrameLayout) findViewById(R.id.report_img_layout);
			// On repeat calls, the old image and hexagon are removed so they do not stack up in
			// the FrameLayout.
			if(repoImage != null){
				fl_repo_img.removeView(repoImage);
				fl_repo_img.removeView(dh);
			}

			repoImage = new ImageView(this);
			repoImage.setLayoutParams(new LinearLayout.LayoutParams((int)repoImgWidth,(int)repoImgHeight, 1));
			repoImage.setBackgroundColor(Color.TRANSPARENT);
			fl_repo_img.addView(repoImage);
			
			// Added after repoImage, so it draws on top; it is white at alpha 150 of 255.
			dh = new DrawHex(this);
			dh.setARGB(150,255,255,255);
			dh.setLayoutParams(new LinearLayout.LayoutParams((int)repoImgWidth, (int)repoImgHeight, 1));
			fl_repo_img.addView(dh);
			
			// The thumbnail gives something to show at once; the placeholder hexagon is shown only
			// when no thumbnail bytes exist.
			if(repodata.getThumbBytes() != null){
				Bitmap thumbBmp = BitmapFactory.decodeByteArray(repodata.getThumbBytes(), 0, repodata.getThumbBytes().length);
				repoImage.setImageBitmap(thumbBmp);
				repoImage.setVisibility(View.VISIBLE);
				dh.setVisibility(View.GONE);
			}else{
				repoImage.setVisibility(View.GONE);
				dh.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void makeContentView(){
		TextView cmt_tv = (TextView) findViewById(R.id.comment_text);
		cmt_tv.setTypeface(fontStyle.getMedium());
		cmt_tv.setText(repodata.getCaption());

		TextView wx_tv = (TextView) findViewById(R.id.wx_text);
		wx_tv.setTypeface(fontStyle.getMedium());
		wx_tv.setText(repodata.getWxText(Locale.getDefault().toString()));

		TextView temp_tv = (TextView) findViewById(R.id.temp_text);
		temp_tv.setTypeface(fontStyle.getMedium());
		temp_tv.setText(repoViewUtil.makeTempString(this,repodata,utilProf));

		TextView hum_tv = (TextView) findViewById(R.id.hum_text);
		hum_tv.setTypeface(fontStyle.getMedium());
		hum_tv.setText(repoViewUtil.makeHumString(this,repodata));

		TextView location_tv = (TextView) findViewById(R.id.location_text);
		location_tv.setTypeface(fontStyle.getMedium());
		location_tv.setText(repodata.getCity());

		TextView report_date_tv = (TextView) findViewById(R.id.report_date_text);
		report_date_tv.setTypeface(fontStyle.getMedium());
		report_date_tv.setText(repodata.getDate(getApplicationContext()));

		reporter_name_tv.setTypeface(fontStyle.getMedium());
		String reporter = String.format("©by %s",repodata.getName());		
		reporter_name_tv.setText(reporter);

		// With a "top" origin, city and date already appear in the navigation title, so they are
		// hidden here.
		if(UtilText.isString(fromPage) && fromPage.equals("top")){
			location_tv.setVisibility(View.GONE);
			report_date_tv.setVisibility(View.GONE);
		}
	}
	
	private void loadData() {
		if(repodata == null){
			return;
		}
		loadImage(repodata.getPhoto());
	}
	
	private void loadImage(String url) {
		ImageGetTask imageGetTask = new ImageGetTask(url, null,new HttpListener.OnImageGetTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, Bitmap result) {
				// Any other result leaves the thumbnail or placeholder in place, and repoImage
				// gets no click listener.
				if (resultCode == HttpListener.HttpResult.RES_OK) {
					UtilBitmap utilBitmap = new UtilBitmap();
					// The original is kept for the full-screen view, while a copy resized to the
					// hexagon box is masked for the inline image.
					repoBitmap = result;
					Bitmap bm = repoViewUtil.resizeImage(ref,repoBitmap,repoImgWidth,repoImgHeight);

					Bitmap img = utilBitmap.hexMaskNoResize(bm);
					repoImage.setImageBitmap(img);
					repoImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideNaviBar();
							isShowRepoImage = true;
							repo_img.setImageBitmap(repoBitmap);
							repo_img.setBackgroundColor(Color.BLACK);
							// Tapping the full-screen image closes it in the same way
							// hideRepoImage does.
							repo_img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									repo_img.setVisibility(View.GONE);
									isShowRepoImage =false;
									showNaviBar();
								}
							});
							repo_img.setVisibility(View.VISIBLE);
						}
					});
    				// Forces the image visible and the placeholder hidden, which covers the case
    				// where no thumbnail existed.
    				repoImage.setVisibility(View.VISIBLE);
					dh.setVisibility(View.GONE);
				}
			}
		});
		imageGetTask.start();
	}
	
	@Override
	protected void onWindowFocusChangedOnce() {
		setNavigationBarLeftButton(NavigationBarView.IconType.BACK,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		try{
			if(repoImage != null){
				// The drawable is cleared before repoBitmap is recycled below.
				repoImage.setImageDrawable(null);
			}
		}catch(NullPointerException e){}
		
		if(repoBitmap != null && !repoBitmap.isRecycled()){
			repoBitmap.recycle();
			repoBitmap = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true when consumed. An open viewer is closed first. Otherwise, an unhandled BACK
		// either finishes the activity or calls backToHex, depending on isFromPush. All other keys
		// return false.
		boolean retValue = true;
		if(isShowRepoImage){
			hideRepoImage();
		}else if( !super.onKeyUp(keyCode, event) && keyCode == KeyEvent.KEYCODE_BACK){
			if(!isFromPush){
				finishActivity();
			}else{
				backToHex();
			}
		}else{
			retValue = false;
		}
		return retValue;
	}
	
	private void hideRepoImage(){
		repo_img.setVisibility(View.GONE);
		showNaviBar();
		isShowRepoImage = false;
	}
	
    @Override
    protected int getLeftLogoResID() {
        return R.drawable.navi_back;
    }

}
