package com.drabevia.android.sedanmagicpresto.view.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.event.LogoutEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the signed-in screens: supplies the main options menu. Its filter and refresh items start
 * hidden; ReservationFragment shows them.
 */
public abstract class MainMenuActivity extends AuthenticatedActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        setHackModeMenuItemVisibilty(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            // A sign-out in settings comes back as result 2, which BaseFragmentActivity passes on.
            case R.id.action_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), 0);
                return true;
            // AuthenticatedActivity asks for confirmation before signing out.
            case R.id.action_logout:
                EventBus.getDefault().post(new LogoutEvent(true));
                return true;
            case R.id.action_server_settings:
                showHackMode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
