/*
 * Key names read from a push payload: "v" for version, "msg_type" for message type and "URI" for
 * the callback address.
 */
package com.drabevia.android.sedanmagicpresto.gcm_metadata;

public class PushNotificationMetadata {
    public static final String VERSION = "v";
    public static final String MESSAGE_TYPE = "msg_type";
    public static final String CALLBACK_URI = "URI";
}
