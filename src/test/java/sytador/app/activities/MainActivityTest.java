/*
 * Robolectric tests check which screen MainActivity opens at start-up and from its buttons, and
 * check its band-label formatter. Each test first writes the app's "sytador" preferences and then
 * launches a new activity, so the stored values pick the path. The intent the activity started is
 * then read back from the activity's shadow.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same file the activity reads, so tests set consent and counters before a launch and read the
     * counter after it.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sytador", Context.MODE_PRIVATE);

    /**
     * setup() runs create, start and resume on a new instance, so each call counts as one more
     * launch.
     */
    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstLaunchOpensTheDisclaimer() {
        Intent next = shadowOf(launch()).getNextStartedActivity();

        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("disclaimer", false));
    }

    @Test
    public void launchesAfterConsentAreCountedAndOfferRatingFromTheFifth() {
        // Counter at 3: this launch stores 4 and opens nothing, and the next one, the fifth, opens
        // the rating dialog.
        prefs.edit().putBoolean("disclaimerConsent", true).putInt("launchTimes", 3).apply();

        assertNull(shadowOf(launch()).getNextStartedActivity());
        assertEquals(4, prefs.getInt("launchTimes", 0));
        assertTrue(shadowOf(launch()).getNextStartedActivity().getBooleanExtra("rating", false));

        // Three dialogs already shown, or a finished rating, keeps the prompt away even though the
        // counter keeps rising.
        prefs.edit().putInt("ratingDialogs", 3).apply();
        assertNull(shadowOf(launch()).getNextStartedActivity());
        prefs.edit().putInt("ratingDialogs", 0).putBoolean("ratingComplete", true).apply();
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenTheSettingsTheRecordingsAndTheStorageChoice() {
        prefs.edit().putBoolean("disclaimerConsent", true).apply();
        MainActivity activity = launch();

        // Each getNextStartedActivity call removes what it returns, so each assertion sees only
        // the click just before it.
        activity.triggerConfigButton.performClick();
        assertEquals(TriggerConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.filesButton.performClick();
        assertEquals(FilesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.directoryButton.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("directory", false));
    }

    @Test
    public void refusedLicenceTurnsTheBoxOffAndAsksToPurchase() throws InterruptedException {
        prefs.edit().putBoolean("disclaimerConsent", true).apply();
        MainActivity activity = launch();

        activity.onOffBox.performClick();
        assertTrue(activity.onOffBox.isChecked());
        // The stand-in answers from its own thread.
        ShadowActivity.IntentForResult request = null;
        // Up to 500 rounds of 10 ms; idling the main looper runs work posted from the licence
        // thread, and if nothing comes, request stays null.
        for (int i = 0; i < 500 && request == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getNextStartedActivityForResult();
        }

        assertFalse(activity.onOffBox.isChecked());
        assertTrue(request.intent.getBooleanExtra("purchaseRequest", false));

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=sytador.app", store.getDataString());
    }

    @Test
    public void formatCountGivesTheBandLabelInHertz() {
        // The argument is in thousandths of a hertz: 60000 gives 60 Hz, 3600000 gives 3.6 kHz, and
        // 14000000 gives 14 kHz without a .0.
        assertEquals("60 Hz", MainActivity.formatCount(60000));
        assertEquals("910 Hz", MainActivity.formatCount(910000));
        assertEquals("3.6 kHz", MainActivity.formatCount(3600000));
        assertEquals("14 kHz", MainActivity.formatCount(14000000));
    }
}
