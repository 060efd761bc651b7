// Stand-in for Google Play services Maps' UiSettings (a renderer, not available here): no gestures or compass are drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        // the stand-in map never rotates
    }

    public void setCompassEnabled(boolean enabled) {
        // the stand-in map draws no compass
    }
}
