/*
 * Maps wind and precipitation unit codes to string resource ids and converts raw values into the
 * chosen unit through UtilUnits. The maps are static but filled by the constructor, so all
 * instances share them and each new instance refills them with the same content. Empty codes fall
 * back to MPH for wind and inches for precipitation. The code strings are the same ones
 * ProfileManager compares against.
 */
package com.renvanix.sunnycomb.common;

import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilUnits;
import com.renvanix.sunnycomb.R;

import java.util.HashMap;
import java.util.Map;

public class Units {
	
	/**
	 * Shared by every instance and filled only when the constructor runs.
	 */
	private static Map<String, Integer> tempunits = new HashMap<String, Integer>();
	private static Map<String, Integer> precunits = new HashMap<String, Integer>();
	private static Map<String, Integer> windunits = new HashMap<String, Integer>();
	public static final String TEMP_F = "F";
	public static final String TEMP_C = "C";
	
	public static final String WIND_MPH = "MPH";
	public static final String WIND_MPS = "MPS";
	public static final String WIND_KPH = "KPH";
	public static final String WIND_KN = "KNT";
	public static final String PREC_IN = "in";
	public static final String PREC_MM = "mm";
	
	public Units() {
		initTemp();
		initWind();
		initPrep();
	}
	
	private void initTemp() {
        tempunits.put(TEMP_F, R.string.temperature_unit_fahrenheit);
        tempunits.put(TEMP_F, R.string.temperature_unit_celsius);
    }
	private void initWind() {
		 windunits.put(WIND_MPH, R.string.windspeed_unit_mph);
		 windunits.put(WIND_MPS, R.string.windspeed_unit_mps);
		 windunits.put(WIND_KPH, R.string.windspeed_unit_kph);
		 windunits.put(WIND_KN, R.string.windspeed_unit_knot);
	 }
	private void initPrep() {
       precunits.put(PREC_IN, R.string.measurement_unit_inch);
       precunits.put(PREC_MM, R.string.measurement_unit_mm);
   }
	
	/**
	 * For an unknown code, get returns null, and unboxing that null to int throws
	 * NullPointerException, which the catch below turns into the MPH resource. For example, "XYZ"
	 * gives windspeed_unit_mph.
	 */
	public int getWindUnitsString(String units) {
		if (UtilText.isEmpty(units)) {
			return windunits.get(WIND_MPH);
		}
		try {
			return windunits.get(units);
		} catch(java.lang.NullPointerException e) {
			return windunits.get(WIND_MPH);
		}
	}
	
	/**
	 * Works like getWindUnitsString, with inches as the fallback; for example, "cm" gives
	 * measurement_unit_inch.
	 */
	public int getPrecUnitsString(String units) {
		if (UtilText.isEmpty(units)) {
			return precunits.get(PREC_IN);
		}
		try {
			return precunits.get(units);
		} catch(java.lang.NullPointerException e) {
			return precunits.get(PREC_IN);
		}
	}
	
	/**
	 * A null code is handled like MPH, and KPH and KNT are converted with UtilUnits. WIND_MPS and
	 * any other code return val unchanged. The int cast drops the fraction, so 4.8 becomes 4.
	 */
	public int getWindValue(String units, double val) {
		UtilUnits uti = new UtilUnits();
		if (units == null) {
			return (int)uti.calcMPS2MPH(val);
		}
		
		if (units.equals(Units.WIND_MPH)) {
			return (int)uti.calcMPS2MPH(val);
		}
		if (units.equals(Units.WIND_KPH)) {
			return (int)uti.calcMPS2KPH(val);
		}
		if (units.equals(Units.WIND_KN)) {
			return (int)uti.calcMPS2KNT(val);
		}
		return (int)val;
	}
	
	/**
	 * Null or PREC_IN go through calcCm2Inch, while PREC_MM and any other code return val as
	 * given.
	 */
	public double getPrecValue(String units, double val) {
		UtilUnits uti = new UtilUnits();
		if (units == null) {
			return uti.calcCm2Inch(val);
		}
		if (units.equals(Units.PREC_IN)) {
			return uti.calcCm2Inch(val);
		}
		
		return val;
	}
}
