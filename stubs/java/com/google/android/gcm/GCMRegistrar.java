/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no registry
 * here serves. There is no push service here: register() plays its part. It makes a registration
 * id (a UUID made from the package name, the sender ids and a random UUID), keeps it in this
 * app's SharedPreferences so getRegistrationId answers it from then on, and hands it to the app's
 * <package>.GCMIntentService with startService, in the REGISTRATION intent with the extra
 * "registration_id" that the push service would send. checkDevice and checkManifest check nothing
 * and never throw. Nothing reaches any server.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PREF_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * The stand-in push service is on every device.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Checks nothing: the manifest declares the service by the build's own rules.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * The id register() made on this phone, or "" before any.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PREF_REG_ID, "");
	}

	/**
	 * Makes and keeps a registration id and sends it to the app's GCMIntentService (found by the
	 * naming rule &lt;package&gt;.GCMIntentService) as a REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds) {
		String packageName = context.getPackageName();
		StringBuilder seed = new StringBuilder(packageName);
		for (String senderId : senderIds) {
			seed.append('|').append(senderId);
		}
		seed.append('|').append(UUID.randomUUID());
		String regId = UUID.nameUUIDFromBytes(seed.toString().getBytes(StandardCharsets.UTF_8)).toString();
		getPreferences(context).edit().putString(PREF_REG_ID, regId).commit();

		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(packageName, packageName + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
