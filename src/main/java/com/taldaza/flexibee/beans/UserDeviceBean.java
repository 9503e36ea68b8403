/*
 * Gson mapping for a device, reading its type and reading device_id into deviceId.
 */
package com.taldaza.flexibee.beans;

import com.google.gson.annotations.SerializedName;

public class UserDeviceBean {
	@SerializedName("type")
	public String type;
	@SerializedName("device_id")
	public String deviceId;
}
