package com.brarerex.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brarerex.Screens;
import com.brarerex.ui.MainActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the drawer pages show: fragments, pagers, alerts. */
final class Pages {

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

    /** The latest alert as "title|message". */
    static String dialog() {
        Screens.settle(100);
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + "|" + alert.getMessage();
    }
}
