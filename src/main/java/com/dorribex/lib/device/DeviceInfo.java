/*
 * Gives static access to build identifiers and battery state. updateBattery reads the sticky
 * battery broadcast, turns it into a status word and a percentage, and writes both to
 * SessionStore.
 */
package com.dorribex.lib.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.dorribex.lib.storage.SessionStore;

abstract public class DeviceInfo {
	static public String getModel() {
		return Build.MODEL;
	}

	static public String getBrand() {
		return Build.BRAND;
	}

	static public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	static public String getSdkVersion() {
		return "3.0.3";
	}

	static public String getSdkInt() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	static public String getDisplay() {
		return Build.DISPLAY;
	}

	// Reports 5 when the device has no battery present.
	static public int getBatteryPercent(Intent batteryIntent) {
		boolean present = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		// Integer percentage of level over scale: level 150 and scale 200 give 15000 / 200 = 75. A
		// missing level or scale (-1) gives 0.
		return present ? Math.round((level >= 0 && scale > 0 ? level * 100 / scale : 0)) : 5;
	}

	static public String getBatteryStatus(Intent batteryIntent) {
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Not-charging counts as unplugged, and a missing status (-1) or any other value maps to
		// unknown.
		switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				return "charging";

			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				return "unplugged";

			case BatteryManager.BATTERY_STATUS_FULL:
				return "full";

			default:
				return "unknown";
		}
	}

	static public void updateBattery(Context context) {
		try {
			// A null receiver only returns the current sticky battery intent. Any exception while
			// reading or saving is swallowed, and the writes after it are skipped.
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			SessionStore settings = SessionStore.getInstance(context);

			settings.setBatteryStatus(getBatteryStatus(batteryIntent));
			settings.setBatteryRemaining(getBatteryPercent(batteryIntent));
		} catch (Exception e) {
		}
	}
}
