/*
 * Holds the GCM sender id, the broadcast action and extra key for a new registration id, and short
 * keys for message fields.
 */
package com.taldaza.flexibee.notification;

public class NotificationConstants {

    public static final String SENDER_ID = "1234567890";
    public static final String ACTION_ON_REGISTERED = "com.taldaza.flexibee.gcm.ON_REGISTERED";
    /**
     * The same text as the literal key GCMManager uses to store the id in preferences.
     */
    public static final String FIELD_REGISTRATION_ID = "registration_id";
    public static final String FIELD_TYPE = "t";
    public static final String FIELD_MESSAGE = "m";
    public static final String FIELD_DATE = "d";
    public static final String TAG = "GCM";

}
