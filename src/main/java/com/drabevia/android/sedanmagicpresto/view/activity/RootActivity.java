package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.util.Constants;

/**
 * Launcher entry. A signed-in user goes straight to MainActivity, which gets this intent's extras
 * (a push notification's metadata among them); anyone else gets the sign-in/registration screen.
 * Both are started for a result, so a sign-out (result 2) comes back here and shows sign-in again.
 */
public class RootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is already waiting for the result of the screen it started.
        if (savedInstanceState == null) {
            if (AppState.getInstance().isUserLoggedIn()) {
                showMain();
            } else {
                showRegistration();
            }
        }
    }

    private void showMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtras(getIntent());
        startActivityForResult(mainIntent, 0);
    }

    private void showRegistration() {
        startActivityForResult(new Intent(this, RegistrationActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Constants.RESULT_CODE_LOGIN_SUCCESSFUL:
                showMain();
                break;
            case Constants.RESULT_CODE_LOGOUT:
                showRegistration();
                break;
            default:
                // Back out of the first screen closes the app.
                finish();
                break;
        }
    }
}
