package com.brarerex.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.model.DrawerListItem;
import com.brarerex.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Taps the home screen's drawer rows as the user does, and reads the forms and alerts of the pages. */
final class DrawerRow {

    private DrawerRow() {
    }

    /** Taps the row titled by the string resource and returns the page it swaps in. */
    static Fragment open(MainActivity activity, int titleRes) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        String title = activity.getString(titleRes);
        for (int position = 0; position < list.getCount(); position++) {
            Object item = list.getItemAtPosition(position);
            if (item instanceof DrawerListItem && title.equals(((DrawerListItem) item).name)) {
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
                return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        fail("no drawer row " + title);
        return null;
    }

    /** The screen the last tap started, checked to be the given one, and set up. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Types the texts into the fields named by ids, in order. */
    static void fill(View root, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            field(root, ids[i]).setText(texts[i]);
        }
    }

    static EditText field(View root, int id) {
        return (EditText) root.findViewById(id);
    }

    /** The error a field shows, or null. */
    static String error(View root, int id) {
        CharSequence error = field(root, id).getError();
        return error == null ? null : error.toString();
    }

    /** Whether a shown TextView under root reads text. */
    static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the positive button of the alert last shown. */
    static void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the alert last shown, while it is showing; else null. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }
}
