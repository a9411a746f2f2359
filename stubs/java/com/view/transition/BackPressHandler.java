// Stand-in for the shared-element transition library (not served by any registry): the handler that
// ActivityNavigator.attach hands to a screen opened with a transition.
package com.view.transition;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class BackPressHandler {

    /** Closes the screen it was attached to, running the shared-element return transition. */
    public void exit(Activity activity) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
