/*
 * Immutable record for one search row: place fields kept as strings, plus whether the row came
 * from history and its SearchType. createJsonObj writes Key, LocalizedName, Country.LocalizedName,
 * AdministrativeArea.abbreviation, lat and lon, the same nested paths SearchListFrame.parse reads,
 * so saved history reads back as rows. isHistory and searchType are not written; parse restores
 * them as true and SEARCH_LOCATION.
 */
package com.renvanix.sunnycomb.hex.search;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private final String key;
	private final String localizedName;
	private final String countryName;
	private final String abbreviation;
	private final String lat;
	private final String lon;
	private final boolean isHistory;
	private final SearchType  searchType;
	
	/**
	 * コンストラクタ
	 * 
	 * @param key				キー
	 * @param localizedName		地名
	 * @param countryName		国名
	 * @param abbreviation      州(州名略称)
	 * @param lat				緯度
	 * @param lon				経度
	 */
	public SearchListInfo(String key, String localizedName, String countryName, String abbreviation,
	        String lat, String lon, boolean isHistory, SearchType searchType) {
		super();
		this.key = key;
		this.localizedName = localizedName;
		this.countryName = countryName;
		this.abbreviation = abbreviation;
		this.lat = lat;
		this.lon = lon;
		this.isHistory = isHistory;
		this.searchType = searchType;
	}
	
	public String getKey() {
		return key;
	}
	public String getCountryName() {
		return countryName;
	}
	public String getLocalizedName() {
		return localizedName;
	}
	public String getAbbreviation() {
        return abbreviation;
    }
	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
	public boolean isHistory() {
		return isHistory;
	}
	public SearchType getSearchType() {
        return searchType;
    }

	/**
	 * @brief JSONオブジェクトを生成する
	 * 
	 * @return JSONオブジェクト
	 */
	public JSONObject createJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            // org.json's put with a null value removes the name, so null fields are left out and
            // parse reads them back as null.
            jsonObj.put("Key", key);
            jsonObj.put("LocalizedName", localizedName);
            
            JSONObject countryObj = new JSONObject();
            countryObj.put("LocalizedName", countryName);
            
            JSONObject areaObj = new JSONObject();
            areaObj.put("abbreviation", abbreviation);
            
            jsonObj.put("Country", countryObj);
            jsonObj.put("AdministrativeArea", areaObj);
            
            jsonObj.put("lat", lat);
            jsonObj.put("lon", lon);        
        } catch (JSONException e) {
            // Callers get null instead of a partial object if any put fails.
            jsonObj = null;
        }

        return jsonObj;
    }
}
