package me.kazan.radabot;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Small helpers shared by the activities.
 */
public class AppsUtils {

    /**
     * Keeps the activity in portrait whatever the device's rotation.
     */
    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
