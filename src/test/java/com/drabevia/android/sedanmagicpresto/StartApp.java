/*
 * Boots the app under Robolectric, pointed at the replacement server. It follows the manifest's
 * launch intent, and then the first intent that launcher activity fires, to reach the screen the
 * user would see. It then prints that screen's visible text and renders its view tree into a PNG.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import replacement.ReplacementServer;

/**
 * Starts the app as Android does, under Robolectric: the Application, then the manifest's launcher
 * activity and the screen it opens, pointed at the replacement server. Prints what that screen
 * shows and saves it as target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        // The server and API addresses are set before any activity is built, so the screens' first
        // requests go to the replacement server.
        AppProperties.getInstance().setServerURL(server.url());
        AppProperties.getInstance().setAppProperty("PLACES_API_URL", server.placesUrl());
        AppProperties.getInstance().setAppProperty("GEOCODE_API_URL", server.geocodeUrl());

        Context app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The launcher only forwards, and the screen shown is the activity it started; if it
        // started none, start fails on the null intent.
        Activity screen = start(shadowOf(launcher).getNextStartedActivity());
        // Runs work the new screen posted during setup, so the printed text and the picture
        // include it.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getActionBar().getTitle());
        print(screen.getWindow().getDecorView());

        View decor = screen.getWindow().getDecorView();
        // The decor view has its size after setup's layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        server.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the intent names a class that is not an
        // Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Walks the tree depth first; an invisible view is skipped together with everything under it.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead; for example, a blank EditText with the hint
            // "Email" prints "  Email".
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
