package com.brarerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarerex.model.DrawerListItem;
import com.brarerex.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the screens as the user does: the home screen and its drawer, the screens started, texts shown, alerts. */
public final class Screens {

    private Screens() {
    }

    /** MainActivity with its first page (the church page) swapped in. */
    public static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        return activity;
    }

    /** Opens the drawer and taps the row titled by the string resource; returns the page it swaps in. */
    public static Fragment open(MainActivity activity, int title) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DrawerListItem && activity.getString(title).equals(((DrawerListItem) item).name)) {
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
                settle(50);
                return tap(activity, i);
            }
        }
        fail("no drawer row " + activity.getString(title));
        return null;
    }

    /** Taps the drawer row at the position (0 is the header); returns the page shown 300 ms later (a swap takes 250). */
    public static Fragment tap(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        settle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The screen the activity started last, checked to be of that class, built with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return build(shadowOf(from).getNextStartedActivity(), type);
    }

    /** The screen the intent opens, checked to be of that class, set up. */
    public static <T extends Activity> T build(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper and moves its clock on by the time given. */
    public static void settle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under root reads text (snackbars land in the activity's view tree). */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert last shown. */
    public static void tapAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the alert last shown, while it is showing; else null. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }
}
