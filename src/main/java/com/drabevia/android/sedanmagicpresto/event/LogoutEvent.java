package com.drabevia.android.sedanmagicpresto.event;

/**
 * This event is posted when a user logs out, or to signify that a Logout is necessary, as is the
 * case when a Retrofit response comes back as '401, Unauthorized'.
 */
public class LogoutEvent {
    /**
     * Indicates whether a Dialog should be shown to the user before logging out
     */
    private boolean showLogoutDialog;

    /**
     * The no-argument form skips the dialog. It behaves like LogoutEvent(false), which
     * AuthenticatedJob posts on an authentication failure.
     */
    public LogoutEvent() {
        showLogoutDialog = false;
    }

    public LogoutEvent(boolean showLogoutDialog) {
        this.showLogoutDialog = showLogoutDialog;
    }

    public boolean isShowLogoutDialog() {
        return showLogoutDialog;
    }

    public void setShowLogoutDialog(boolean showLogoutDialog) {
        this.showLogoutDialog = showLogoutDialog;
    }
}
