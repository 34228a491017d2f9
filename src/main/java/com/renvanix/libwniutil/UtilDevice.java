/*
 * Reads device and network identity from TelephonyManager, WifiManager and Build. The telephony
 * manager is fetched once in the constructor, so a null Context fails there. getDeviceId prefers
 * the subscriber ID, then the device ID, then an MD5 hex digest of the Wi-Fi MAC address.
 * getCarrier maps operator names to a four-letter code.
 */
package com.renvanix.libwniutil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class UtilDevice {
	private Context context = null;
	private TelephonyManager tel = null;

	public UtilDevice(Context context) {
		this.context = context;
		tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * WiFiアドレス
	 * @return WiFiアドレス
	 */
	public String getWifiAddress() {
		String wifiaddress = null;
		try {
			final WifiManager manager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = manager.getConnectionInfo();
			// The MAC text is hashed with MD5 and returned as hex. Any exception along the way
			// leaves the result null.
			final String macaddress = wifiInfo.getMacAddress();
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(macaddress.getBytes());
			final byte[] enclyptedHash = md5.digest();
			wifiaddress = BinaryHexConverter.bytesToHexString(enclyptedHash);
		} catch (Exception e) {
		}
		return wifiaddress;
	}

	// キャリア
	public String getCarrier() {
		String network = "";
		String operator = tel.getNetworkOperatorName();
		String simope = tel.getSimOperatorName();
		// A match on either the network operator name or the SIM operator name counts. The groups
		// are tested in order and the first match wins; anything unmatched gives ADGE.
		if( operator.equals("DOCOMO")
		||  operator.equals("NTT DOCOMO")
		||  operator.startsWith("NTT DOCOMO")
		||  operator.startsWith("docomo")
		||  operator.equals("NTT DoCoMo")
		||  simope.equals("DOCOMO")
		||  simope.equals("NTT DOCOMO")
		||  simope.startsWith("NTT DOCOMO")
		||  simope.startsWith("docomo")
		||  simope.equals("NTT DoCoMo") ){
			network = "ADDC";
		} else if(operator.equals("KDDI" ) || operator.startsWith("KDDI" ) || simope.equals("KDDI" ) || simope.startsWith("KDDI" )) {
			network = "ADEZ";
		} else  if (operator.equals("SoftBank") || operator.startsWith("SoftBank") || simope.equals("SoftBank") || simope.startsWith("SoftBank")) {
			network = "ADSB";
		} else {
			network = "ADGE";
		}
		return network;
	}

	/**
	 * デバイス id IMSI 優先DeviceID NG WiFi Adress
	 * @return デバイス id
	 */
	public String getDeviceId() {
		// Falls back from subscriber ID to device ID to the hashed Wi-Fi address; the result is
		// still null if all three are unavailable.
		String deviceid = tel.getSubscriberId();
		if(deviceid == null) {
			deviceid = tel.getDeviceId();
		}
		if(deviceid == null) {
			// デバイスIDが取得できなかったので，WiFiアドレスを指定
			deviceid = getWifiAddress();
		}
		return deviceid;
	}

	/**
	 * Android OSのバージョン 例） 4.0.3など
	 * @return Android OSのバージョン 例） 4.0.3など
	 */
	public String getOsVer() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 機種名
	 * @return 機種名
	 */
	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * 携帯電話網についての接続情報
	 * TELEPHONY_SERVICEからのSIMオペレータ名を取得
	 * @return simオペレータ名
	 */
	public String getSimOperator() {
		// "unknown" replaces only a null name; an empty name is returned as it is.
		return (tel.getSimOperatorName() == null) ? "unknown" : tel.getSimOperatorName();
	}

}
