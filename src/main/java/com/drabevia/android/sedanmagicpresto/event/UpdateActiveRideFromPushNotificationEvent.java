package com.drabevia.android.sedanmagicpresto.event;

/*
 * Example push notification payload:
{
  "msg_type": "active_ride",
  "v": "1",
  "URI": "http://ride.example/your/ride",
  "v_lat": "12.2345",
  "v_long": "12.2345",
  "p_lat": "12.2345",
  "p_long": "12.2345"
}
*/

public class UpdateActiveRideFromPushNotificationEvent {
    /**
     * Holds the raw payload string unparsed. Its keys match the constants in RideStatusMetadata
     * and PushNotificationMetadata.
     */
    public UpdateActiveRideFromPushNotificationEvent(String metadata) {
        this.metadata = metadata;
    }

    private String metadata;

    public String getMetadata() {
        return metadata;
    }
}
