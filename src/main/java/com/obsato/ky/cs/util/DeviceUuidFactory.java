/*
 * Gives a device UUID that stays the same across runs. The constructor reads it from a private
 * preferences file; on first use it derives it from ANDROID_ID, or picks a random one when that is
 * null, and then stores it.
 */
package com.obsato.ky.cs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识: 首次由 ANDROID_ID 生成(取不到时随机生成), 存入偏好设置, 之后始终返回同一个
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "ky_cs_device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			uuid = UUID.fromString(id);
		} else {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A name-based UUID always maps the same ANDROID_ID to the same value, so clearing the
			// preferences brings back the same id unless the random branch was taken.
			uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()) : UUID.randomUUID();
			// commit writes synchronously, so the id is on disk before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
