/*
 * Shows the about screen with the app name, the version and an underlined license link that opens
 * a web view. onCreate looks up the three text views, sets their font, fills in the version and
 * the underlined license text, attaches listeners, and then records an ABOUT count log. find must
 * run first, because the later steps use the fields it fills. The navigation bar's back button and
 * title are set again on every window focus change. The back button and the web view launch both
 * pair the screen change with a slide animation.
 */
package com.renvanix.sunnycomb.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.NavigationBarView;
import com.renvanix.sunnycomb.webview.WebViewActivity;

public class AboutActivity extends SunnycombActivityBase{

    private TextView app_version;
    private TextView app_name;
    private TextView license;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// A window feature has to be requested before the content is set, otherwise the platform
    	// throws.
    	requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        this.find();
        this.setFont();
        this.setVersion();
        this.setUnderLine();
        this.setListener();

        countLog(LogCountTag.CountTag.ABOUT);
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on every focus gain or loss, so the back listener and the title are rebuilt each
		// time, not just once.
		initNaviBar();
	}
    
    /**
     * ナビバーをセットする
     */
    private void initNaviBar() {
        setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        setNavigationBarTitle(getResources().getString(R.string.about_title3));
    }


    @Override
    protected void finishActivity() {
        finish();
        // The slide animation is applied right after finish, so the closing transition uses it.
        setActivityAnimSlideFinish();
    }

    @Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_96;
	}

    /**
     * Left empty, so the base class's one-time focus hook does nothing on this screen.
     */
    @Override
	protected void onWindowFocusChangedOnce() {
	}

    @Override
    protected int getLeftLogoResID() {
        return R.drawable.navi_back;
    }
    
    
    private void find(){
        app_version = (TextView)findViewById(R.id.app_version);
        app_name = (TextView)findViewById(R.id.app_name);
        license = (TextView)findViewById(R.id.license);
        // LinkMovementMethod makes the license text respond to link touches.
        license.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setFont(){
        SCFontStyle fontStyle = SCFontStyle.getInstance();
        app_version.setTypeface(fontStyle.getLight());
        app_name.setTypeface(fontStyle.getLight());
        license.setTypeface(fontStyle.getLight());
    }

    private void setUnderLine(){
        // The license string is wrapped in u tags and parsed by Html.fromHtml so it shows
        // underlined; this replaces any text the layout set.
        String license_underline = String.format("<u>%s</u>", getResources().getString(R.string.license));
        CharSequence source = Html.fromHtml(license_underline);
        license.setText(source);
    }

    private void setListener(){
        //Webviewでライセンス表示
        license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "file:///android_asset/licenses_android.html";

                gotoWebview(url, getString(R.string.license));
            }
        });

        //ライセンス表示のリストの押下色変え
        license.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Light gray while pressed, and back to white on release or cancel, gives
                        // touch feedback on the plain text view.
                        license.setTextColor(Color.LTGRAY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        license.setTextColor(Color.WHITE);
                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener still gets
                // the tap after the color change.
                return false;
            }
        });
    }

    private void setVersion(){
        UtilProf utilProf = new UtilProf(this);
        // The shown version text is built by UtilProf with "Ver." passed as the prefix.
        app_version.setText(utilProf.getVersionNumber("Ver."));
    }

    private void gotoWebview(String url, String title){
        Intent intent = new Intent(this, WebViewActivity.class);
        // The extras "url" and "title" carry the page address and the screen title to
        // WebViewActivity.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
        this.setActivityAnimSlideStart();
    }
}
