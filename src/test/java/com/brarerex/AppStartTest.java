/*
 * Checks the app's entry point end to end under Robolectric. The launch intent resolved from the
 * package manager must name LoginActivity. That activity is driven through its full lifecycle, and
 * its login button and the CTMIDET field must be on screen. The rendered window is then saved as a
 * PNG for a person to look at.
 */
package com.brarerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brarerex.stubs.LocalServer;
import com.brarerex.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the manifest's launcher activity opens on the login screen; a screenshot is written. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        // Started by hand rather than as a @Rule, so the finally block owns closing it even when
        // an assertion fails.
        LocalServer server = TestServer.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.brarerex");
            // Loads the class that the manifest's launch intent names, so the test follows the
            // manifest rather than assuming which activity launches.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            assertEquals(LoginActivity.class, launcher);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            View root = activity.getWindow().getDecorView();
            assertTrue(activity.findViewById(R.id.loginBtn).isShown());
            assertTrue(activity.findViewById(R.id.CTMIDET).isShown());

            // The decor view has its laid-out size only after setup(). The NATIVE graphics mode on
            // the class is what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/start.png");
            // Creates target/screenshots under the working directory when it is absent; the PNG is
            // overwritten on each run.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of the started screen: " + file.getAbsolutePath());
        } finally {
            server.close();
        }
    }
}
