/*
 * Starts ApiServer on the port of ApiClient.BASE_URL, then builds MainActivity under Robolectric
 * on a fixed 360x640 dp screen with native graphics, so the screen is really drawn. It walks the
 * decor view to print every visible non-empty text, then draws the same view into a bitmap and
 * writes it out as a PNG. The server is stopped last.
 */
package net.lantavia.tarahoum.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.URI;

import net.lantavia.tarahoum.MainActivity;
import net.lantavia.tarahoum.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The host's part of the start (see README): serves the stand-in API on the address the app is
 * given, lets Robolectric play the device and launch the app's launcher activity, prints the texts
 * the launch screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer(URI.create(ApiClient.BASE_URL).getPort());
        api.start();
        System.out.println("API stand-in at " + api.baseUrl());
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is measured and has a size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A -Dscreenshot property picks the output file; otherwise it goes under target, which
        // must already exist for FileOutputStream to open it.
        String path = System.getProperty("screenshot", "target/launch-screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
        api.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
