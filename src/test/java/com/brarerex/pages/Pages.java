package com.brarerex.pages;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.model.DrawerListItem;
import com.brarerex.stubs.LocalServer;
import com.brarerex.ui.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives MainActivity as the user does, against the local server on a copy of stubs/data. */
final class Pages {

    /** The local server on a temp copy of stubs/data, which a test may change. */
    static class Server extends ExternalResource {
        File data;
        LocalServer server;

        @Override
        protected void before() throws IOException {
            data = Files.createTempDirectory("pages-data").toFile();
            for (File file : new File("stubs/data").listFiles()) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
            server = LocalServer.start(data);
            server.useAsProxy();
        }

        @Override
        protected void after() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }

        void write(String name, String json) throws IOException {
            Files.write(new File(data, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** MainActivity with its first page (the church page) swapped in. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        return activity;
    }

    /** Opens the drawer and taps the row named by the string; the page swaps in 250 ms later. */
    static void open(MainActivity activity, int name) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        settle(50);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && activity.getString(name).equals(((DrawerListItem) item).name)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                settle(300);
                return;
            }
        }
        fail("no drawer row " + activity.getString(name));
    }

    static void settle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
            settle(50);
        }
    }

    /** The view of the shown fragment of that class, pages of tabbed pages included. */
    static View page(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getView() == null) continue;
            if (type.isInstance(fragment)) return fragment.getView();
            View child = page(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    static View page(MainActivity activity, Class<? extends Fragment> type) {
        return page(activity.getSupportFragmentManager(), type);
    }

    /** The page a pager shows, once the scroll to it has run (as drawing would run it). */
    static View shown(ViewPager pager) {
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /** The screen the activity started last, checked to be of that class, built with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The latest alert as "title|message". */
    static String dialog() {
        settle(100);
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + "|" + alert.getMessage();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
