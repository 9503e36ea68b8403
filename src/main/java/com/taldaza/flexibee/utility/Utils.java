package com.taldaza.flexibee.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.taldaza.flexibee.R;

import java.util.UUID;

public class Utils {

    private static String deviceId = null;
    private static String deviceType = null;


    /**
     * Return pseudo unique ID
     *
     * @param context - The application context
     * @return ID
     */
    public static String getDeviceId(Context context) {
        // Computed once and then cached in a static, so the value is stable for the process
        // lifetime.
        if (deviceId != null) {
            return deviceId;
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null result into the string "null", so hashCode never
            // sees null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();

            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the ANDROID_ID hash. The low 64 bits combine the
            // device-id hash, shifted left 32, with the SIM serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            deviceId = deviceUuid.toString();

            return deviceId;
        }
    }

    /**
     * <p>
     * This method is used to determine if running on a phone or tablet. On an
     * phone, this method returns "phone". On an tablet, this method returns
     * "tablet"
     *
     * @param context application context
     * @return Returns the 'tablet' or 'phone'
     */
    public static String getDeviceType(Context context) {
        /**
         * If boolean value true then it is tablet else mobile
         */
        if (deviceType != null) {
            return deviceType;
        } else {
            // Reads R.bool.isTablet for the current configuration once; the answer is cached after
            // that.
            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            deviceType = isTablet ? "tablet" : "phone";
            return deviceType;
        }
    }

}
