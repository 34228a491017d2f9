/*
 * Shows where a single report was posted. onCreate reads a RepoData from the intent extra
 * "repodata" and closes at once if it is missing. Otherwise it centres a Google map on the
 * report's coordinates and adds a pin titled with its city. The action bar is filled from
 * onWindowFocusChanged rather than onCreate, using the same report's city and time plus the
 * current ColorManager color. A camera listener pulls the zoom back to MAX_ZOOM, and both the back
 * key and the home button leave through finishActivity, which adds a slide transition.
 */
package com.renvanix.sunnycomb.report;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.data.RepoData;

public class ReportMapViewActivity extends FragmentActivity{

    private GoogleMap map;
    private RepoData repodata;
    private ActionBar actionBar;
    private View customActionBar;
    /**
     * Upper zoom bound enforced by the camera listener in initMap; DEFAULT_ZOOM is the starting
     * level.
     */
    private final float MAX_ZOOM = 8.5f;
    private final float DEFAULT_ZOOM = 3.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_map_view_activity);
        repodata = (RepoData)getIntent().getSerializableExtra("repodata");
        if(repodata == null) {
            // Returning here leaves actionBar null, which stops onWindowFocusChanged from calling
            // initActionBar for a missing report.
            finish();
            return;
        }
        ActionBar ab = getActionBar();
        ab.show();

        initMap();

        new LogCountTag(this, getIntent()).countLog(LogCountTag.CountTag.REPORT_MAP);
        // Assigned last, so initActionBar only becomes reachable once onCreate has run to the end.
        actionBar = getActionBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (actionBar != null) {
            // Runs on every focus change, gained or lost, so the custom view is set and filled
            // again each time.
            initActionBar();
        }
    }

    private void initMap() {
        // Without coordinates no map setup happens and map stays null; a non-numeric string would
        // make Double.valueOf throw NumberFormatException.
        if(repodata.getLat() == null || repodata.getLon() == null) return;
        LatLng REPO = new LatLng(Double.valueOf(repodata.getLat()), Double.valueOf(repodata.getLon()));
        map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        CameraPosition cameraPos =
                new CameraPosition.Builder().target(REPO)
                .zoom(DEFAULT_ZOOM)
                .bearing(0)
                .build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
        map.getUiSettings().setZoomControlsEnabled(false);

        MarkerOptions options = new MarkerOptions();
        options.position(REPO);
        options.title(repodata.getCity());
        options.visible(true);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map));
        map.addMarker(options);

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // Zooming past 8.5 lasts only briefly: any camera change beyond it animates back
                // to MAX_ZOOM, so a pinch to 10 returns to 8.5.
                if(MAX_ZOOM < position.zoom){
                    map.animateCamera(CameraUpdateFactory.zoomTo(MAX_ZOOM));
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        // The key event is still passed to the superclass after finishing.
        return super.onKeyUp(keyCode, event);
    }

    protected void finishActivity() {
        finish();
        // The transition override is applied right after finish so it replaces the default exit
        // animation.
        setActivityAnimSlideFinish();
    }

    protected void setActivityAnimSlideFinish() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void initActionBar() {

        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setDisplayShowCustomEnabled(true);
        customActionBar = actionBar.getCustomView();
        actionBar.setLogo(R.drawable.navi_back);

        ReportViewUtil repoViewUtil = new ReportViewUtil();
        // The report time is a numeric string in epoch seconds; makeDateString multiplies it by
        // 1000.
        long tm = Long.valueOf(repodata.getTm());

        TextView tv_title_up    = (TextView)customActionBar.findViewById(R.id.actionbar_title_up);
        TextView tv_title_under = (TextView)customActionBar.findViewById(R.id.actionbar_title_under);
        tv_title_up.setText(repodata.getCity());
        tv_title_under.setText(repoViewUtil.makeDateString(getApplicationContext(), tm));

        tv_title_up.setTypeface(SCFontStyle.getInstance().getRegular());
        tv_title_under.setTypeface(SCFontStyle.getInstance().getRegular());

        //背景色変更
        ColorManager colorManager = ColorManager.getInstance();
        Drawable backgroundDrawable = new ColorDrawable(colorManager.getCurrentColor(1.0f));

        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by setDisplayHomeAsUpEnabled arrives as android.R.id.home and exits
        // the same way as the back key.
        if(item.getItemId() == android.R.id.home){
            finishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
