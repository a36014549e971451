/*
 * Writes each analytics event with its value to the Android log at info level; the label is
 * accepted but never written.
 */
package analytics;

import android.util.Log;

/**
 * No analytics service is rebuilt: each event and its value go to the device log. No caller gives
 * a label.
 */
public class AnalyticsLogger {

    public enum AnalyticsEvent {
        CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG
    }

    public static void log(AnalyticsEvent event, int value, String label) {
        Log.i("AnalyticsLogger", event + " " + value);
    }
}
