/*
 * Fills one forecast slot's text views with humidity, wind speed and direction, rain amount or
 * chance of rain, and sunrise and sunset times. `init(position)` looks the child views up with
 * `findViewById`, so it must run after the layout's children exist and before `setData`, which
 * writes to the fields `init` fills. Slot 0 shows a precipitation amount in the user's unit from
 * `ProfileManager`; every other slot shows a percentage chance instead. The value -999 means "no
 * data" and is shown as a short placeholder or "-".
 */
package com.renvanix.sunnycomb.localweather;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.common.Units;

public class LocalWeatherValueView extends RelativeLayout {

	private Context context;

	/**
	 * Sentinel compared against both int and float inputs; -999 converts exactly to float, so the
	 * float checks in `setWndSpd` and `setPrecOrPop` match it too.
	 */
	private int NODATA = -999;
	private String packageName;

	private TextView text_value_humidity;
	private TextView text_value_wind;
	private TextView text_value_rain;

	private TextView text_title_wind;
	private TextView text_title_rain;
	private TextView text_value_sunrise;
	private TextView text_value_sunset;
	
	/**
	 * Set by `init`; selects both the rain title here and the amount-or-chance branch in
	 * `setPrecOrPop`, so the two always agree.
	 */
	private int position;

	public LocalWeatherValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		packageName = this.context.getPackageName();
	}

	public void init(int position) {

	    this.position = position;
		
		SCFontStyle fontStyle = SCFontStyle.getInstance();
		Typeface tfValue = fontStyle.getRegular();
		Typeface tfTitle = fontStyle.getLight();

		findAndSetTF(R.id.text_title_humidity, tfTitle);
		findAndSetTF(R.id.text_title_sunrise, tfTitle);
		findAndSetTF(R.id.text_title_sunset, tfTitle);

		text_value_humidity = findAndSetTF(R.id.text_value_humidity, tfValue);
		text_value_wind = findAndSetTF(R.id.text_value_wind, tfValue);
		text_title_wind = findAndSetTF(R.id.text_title_wind, tfTitle);
		text_value_rain = findAndSetTF(R.id.text_value_rain, tfValue);
		text_title_rain = findAndSetTF(R.id.text_title_rain, tfTitle);
		text_value_sunrise = findAndSetTF(R.id.text_value_sunrise, tfValue);
		text_value_sunset = findAndSetTF(R.id.text_value_sunset, tfValue);

		// Slot 0 is titled as a rain amount, every later slot as a chance, matching what
		// `setPrecOrPop` writes under it.
		int titleRes = (position == 0) ? R.string.wxrain : R.string.wxchance;
		text_title_rain.setText(titleRes);
	}

	public void setData(int humi, float prec, int pop, float wndspd, int wnddir, String sunrise, String sunset){
		setHumidity(humi);
		setPrecOrPop(prec, pop);
		setWndSpd(wndspd);
		// The direction index is turned into a string resource id at run time; see `getResId` for
		// the accepted range.
		text_title_wind.setText(getResId(wnddir));
		text_value_sunrise.setText(sunrise);
		text_value_sunset.setText(sunset);
	}

	private void setHumidity(int humi){

		if(text_value_humidity != null){
			if(humi == NODATA){
				text_value_humidity.setText(getString(R.string.default_string_short));
			}else{
				text_value_humidity.setText(String.format("%d%%", humi));
			}
		}

	}

	private void setWndSpd(float wndspd){

		if(text_value_wind != null){

			Units units = new Units();

			if(wndspd == NODATA){
				text_value_wind.setText(getString(R.string.default_string_short));
			}else{
				String strUnits = ProfileManager.getInstance().getWindUnits();
				// One decimal plus the unit label resolved from the profile's wind unit key, e.g.
				// 12.04 becomes "12.0" followed by that label.
				text_value_wind.setText(String.format("%.1f %s", wndspd, context.getString(units.getWindUnitsString(strUnits))));
			}
		}
	}

	private void setPrecOrPop(float prec, int pop){

	    if(position == 0){

	        Units units = new Units();

	        if(prec == NODATA){
	            text_value_rain.setText("-");
	        }else{

	            String strUnits = ProfileManager.getInstance().getPrecUnits();

	            // Inches get two decimals so small amounts stay visible: 0.04 shows as "0.04",
	            // where the one-decimal branch would show "0.0".
	            if(strUnits.equals("in")){
	                text_value_rain.setText(String.format("%.2f %s", prec, context.getString(units.getPrecUnitsString(strUnits))));
	            }else{
	                text_value_rain.setText(String.format("%.1f %s", prec, context.getString(units.getPrecUnitsString(strUnits))));
	            }

	        }

	    }else{

	        if(pop == NODATA){
	            text_value_rain.setText("-");
	        }else{
	            text_value_rain.setText(String.format("%d%%", pop));
	        }

	    }

	}

	private int getResId(int dir){

		String resourceName;

		// Indices 0 to 16 map to `winddirection_0` through `winddirection_16`; any other value,
		// negative or 17 and up, falls back to `winddirection_0`.
		if(dir >= 0 && dir < 17){
			resourceName = String.format("winddirection_%d", dir);
		}else{
			resourceName = "winddirection_0";
		}

		return getResources().getIdentifier(resourceName, "string", packageName);
	}

	private String getString(int resId){
		return getResources().getString(resId);
	}

	/**
	 * Each id passed here must exist among this layout's children, since the found view is used
	 * without a null check; the background is forced transparent on each one.
	 */
	private TextView findAndSetTF(int resId, Typeface setTF){
		TextView text = (TextView)findViewById(resId);
		text.setTypeface(setTF);
		text.setBackgroundColor(Color.TRANSPARENT);
		return text;
	}

}
