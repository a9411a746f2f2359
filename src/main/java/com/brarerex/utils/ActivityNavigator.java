package com.brarerex.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.view.transition.BackPressHandler;

/**
 * Opens a screen with a shared-element transition from the tapped view. The opened screen calls
 * attach with the same transition name on its root view.
 */
public class ActivityNavigator {

    public static void startActivity(Activity activity, Class<?> target, View view, String transitionName) {
        startActivity(activity, new Intent(activity, target), view, transitionName);
    }

    public static void startActivity(Activity activity, Intent intent, View view, String transitionName) {
        ViewCompat.setTransitionName(view, transitionName);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, transitionName);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Names the opened screen's view for the transition; the returned handler closes the screen
     * with the return transition.
     */
    public static BackPressHandler attach(Intent intent, Bundle savedInstanceState, View view, String transitionName) {
        ViewCompat.setTransitionName(view, transitionName);
        return new BackPressHandler();
    }
}
