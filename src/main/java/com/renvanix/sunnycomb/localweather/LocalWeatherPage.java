/*
 * Fills one page of the local weather pager. Position 0 is the observation page and every other
 * position is a forecast page. After init finds the child views, setDataObs or setDataMrf fills
 * the temperature text, the weather string and the value panel, and also pushes the data into the
 * shared ProfileManager. Forecast pages also show a sky-matching frame with three slots (sunrise,
 * daytime, sunset), filled by setSkymatchData. Each slot's thumbnail comes from the loader or
 * falls back to a no-match image.
 */
package com.renvanix.sunnycomb.localweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataMrf;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataObs;
import com.renvanix.sunnycomb.loader.data.SkymatchData;
import com.renvanix.sunnycomb.localweather.skymatching.SkyMatchingFrame;
import com.renvanix.sunnycomb.localweather.skymatching.SkyMatchingView;
import com.renvanix.sunnycomb.view.TempTextView;

public class LocalWeatherPage extends ModRelativeLayout {

	/**
	 * NODATA (-999) marks an absent value. As tempSmall it selects the single-temperature display.
	 * Passed to the value panel, it marks the missing precipitation or probability figure.
	 */
	private final int NODATA = -999;

	private boolean isObsPage = false;
	private boolean isFahrenheit = false;
	private ColorManager.ColorOfTime colorOfTime = ColorManager.ColorOfTime.DAYTIME;
	private int position;

	/**
	 * These keep the observation temperature and weather string so resetObsData can restore them
	 * after changeTempAndWx has shown other values. They stay 0 and null until setDataObs runs.
	 */
	private int _temp;
	private String _wxStr;

	private SkyMatchingFrame skymatching_frame = null;
	private TempTextView text_temp;
	private TextView text_weather;
	private LocalWeatherValueView weather_value;

	public LocalWeatherPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows a single temperature by passing NODATA as the second value.
	 */
	public void changeTempAndWx(int temp, String wxStr) {
		setTempAndWx(temp, NODATA, wxStr);
	}

	/**
	 * Must be called after inflation and before any data setter, since every setter and hide/show
	 * call relies on the views found here.
	 */
	public void init(int position, boolean isFahrenheit) {
		this.position = position;
		this.isFahrenheit = isFahrenheit;
		isObsPage = (position == 0) ? true : false;
		weather_value = (LocalWeatherValueView) findViewById(R.id.weather_value);
		skymatching_frame = (SkyMatchingFrame) findViewById(R.id.skymatching_frame);
		text_temp = (TempTextView) findViewById(R.id.text_temp);
		text_weather = (TextView) findViewById(R.id.text_weather);
		// The slash is disabled on every page except position 1.
		text_temp.disableSlash((position == 1) ? false : true);
		if(position != 0) {
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) text_temp.getLayoutParams();
			rllp.topMargin = getDimen(R.dimen.local_weather_temp_margin2);
		}
		text_weather.setTypeface(SCFontStyle.getInstance().getRegular());
	}

	private void setTempAndWx(int tempLarge, int tempSmall, String wxStr) {
		if(text_weather != null) {
			text_weather.setText(wxStr);
		}
		if(text_temp != null) {
			text_temp.setFahrenheit(isFahrenheit);
			// A NODATA second value shows only tempLarge. Otherwise setTemp receives (min, max).
			if(tempSmall == NODATA) {
				text_temp.setTemp(tempLarge, true);
			} else {
				text_temp.setTemp(tempSmall, tempLarge);
			}
		}
	}

	private void setWeatherValue(int humi, float prec, int pop, float wndspd, int wnddir, String sunrise, String sunset) {
		if(weather_value != null) {
			// The panel is re-initialised with this page's position before each data set.
			weather_value.init(position);
			weather_value.setData(humi, prec, pop, wndspd, wnddir, sunrise, sunset);
		}
	}

	public void slide(final boolean isShow, int h, int duration) {
		if(weather_value != null) {
			// Showing slides up from h to 0, and hiding slides down from 0 to h. The panel is made
			// visible first so a hide animation can play, then set to GONE when it ends.
			int fromY = (isShow) ? h : 0;
			int toY = (isShow) ? 0 : h;
			weather_value.setVisibility(View.VISIBLE);
			weather_value.startAnimation(new ModTranslateAnim(0, 0, fromY, toY, 0, duration,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if(!isShow) {
							weather_value.setVisibility(View.GONE);
						}
					}
				}));
		}
	}

	public void hideWeatherValue() {
		if(weather_value != null) {
			weather_value.setVisibility(View.GONE);
		}
	}

	private void setSkyMatching(Context context, SkyMatchingView.OnSkyMatchClickListener l) {
		if(skymatching_frame == null)
			return;

		// The observation page never shows the sky-matching frame.
		if(position != 0) {
			skymatching_frame.init(context, l);
			skymatching_frame.setVisibility(View.VISIBLE);
		} else {
			skymatching_frame.setVisibility(View.GONE);
		}
	}

	public void setDataObs(Context context, LocalWeatherDataObs d, SkyMatchingView.OnSkyMatchClickListener l) {
		if(d != null) {
			// Despite its name, airtmp_f holds Celsius when isFahrenheit is false.
			int airtmp_f = (isFahrenheit) ? d.getAirtmp_f() : d.getAirtmp();
			_temp = airtmp_f;
			_wxStr = d.getWxStr();
			setTempAndWx(airtmp_f, NODATA, d.getWxStr());
			ProfileManager pm = ProfileManager.getInstance();
			// d is stored in the shared ProfileManager first, and precipitation and wind are then
			// taken from that manager rather than from d. The observation page has no probability
			// value, so NODATA is passed for it.
			pm.setObs(d);
			setWeatherValue(d.getRhum(), pm.getPrec(), NODATA, pm.getWind(ProfileManager.SELECT_DATA.OBS), d.getWndDir(), d.getSunrise(), d.getSunset());
			setSkyMatching(context, l);
		}
	}

	public void setDataMrf(Context context, LocalWeatherDataMrf d, SkyMatchingView.OnSkyMatchClickListener l) {
		if(d != null) {
			int tempMax = (isFahrenheit) ? d.getMaxt_f() : d.getMaxt();
			int tempMin = (isFahrenheit) ? d.getMint_f() : d.getMint();
			setTempAndWx(tempMax, tempMin, d.getWxStr());
			ProfileManager pm = ProfileManager.getInstance();
			pm.setMrf(d);
			// Forecast pages pass NODATA for precipitation and take the probability from d.
			setWeatherValue(d.getRhum(), NODATA, d.getPop(), pm.getWind(ProfileManager.SELECT_DATA.MRF), d.getWndDir(), d.getSunrise(), d.getSunset());
			setSkyMatching(context, l);
		}
	}

	public void startSkyMatchingAnim() {
		// Skipped on the observation page and when the frame is missing.
		if(position == 0 || skymatching_frame == null)
			return;

		skymatching_frame.startAnim();
	}

	public void setSkymatchData(ColorManager.ColorOfTime colorOfTime, SkymatchData dataSunrise, SkymatchData dataDaytime, SkymatchData dataSunset) {
		if(skymatching_frame == null)
			return;

		this.colorOfTime = colorOfTime;

		// 朝焼け
		skymatching_frame.setSkymatchData(0, dataSunrise, colorOfTime);
		loadThumb(0, dataSunrise);

		// 日中
		skymatching_frame.setSkymatchData(1, dataDaytime, colorOfTime);
		loadThumb(1, dataDaytime);

		// 夕焼け
		skymatching_frame.setSkymatchData(2, dataSunset, colorOfTime);
		loadThumb(2, dataSunset);

		// The frame's views are shown only after all three slots are filled.
		showViews();
	}

	public void showViews() {
		if(skymatching_frame != null)
			skymatching_frame.showViews();
	}

	/**
	 * A null data object leaves the slot untouched. An empty URL, or a loader that returns no
	 * bitmap, gives the no-match image in the current colour of time.
	 */
	private void loadThumb(int index, SkymatchData data) {
		if(skymatching_frame == null || data == null)
			return;

		String url = data.getThumb();
		if(isEmpty(url)) {
			skymatching_frame.setNoMatchImage(index, colorOfTime);
		} else {
			LocalWeatherDataLoader dataLoader = LocalWeatherDataLoader.getInstance();
			Bitmap bmp = dataLoader.getSkyMatchThumb(url);
			if(bmp != null) {
				skymatching_frame.setImage(index, bmp);
			} else {
				skymatching_frame.setNoMatchImage(index, colorOfTime);
			}
		}
	}

	public void cleanUp() {
		if(skymatching_frame != null)
			skymatching_frame.cleanUp();
	}

	public int getPosition() {
		return position;
	}

	public boolean isObsPage() {
		return isObsPage;
	}

	public void resetObsData() {
		// Reapplies the stored observation values as a single temperature.
		changeTempAndWx(_temp, _wxStr);
	}

	public void hideSlash() {
		// Requires init to have run, since text_temp is used without a null check.
		text_temp.hideSlash();
	}

	public void showSlash() {
		text_temp.showSlash();
	}

}
