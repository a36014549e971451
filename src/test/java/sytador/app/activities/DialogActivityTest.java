/*
 * Opens DialogActivity under Robolectric with one boolean mode extra per test. Each test checks
 * the shown text, what lands in the shared "sytador" preferences, the result code and when the
 * screen finishes. The main looper runs posted work only when the test idles it, so a delayed
 * finish appears only after idleFor.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sytador.app.R;

import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("sytador", Context.MODE_PRIVATE);

    /**
     * setup drives the activity through create, start and resume, so its views are laid out and
     * clickable.
     */
    ActivityController<DialogActivity> open(String mode) {
        return Robolectric.buildActivity(DialogActivity.class, new Intent(app, DialogActivity.class).putExtra(mode, true)).setup();
    }

    void assertFinishesAfterTheDelay(Activity activity) {
        assertFalse(activity.isFinishing());
        // Advancing the clock by 1500 ms must run the posted finish, so the delay is at most that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disclaimerStoresConsentThenShowsHearingProtectionThenStarts() {
        DialogActivity activity = open("disclaimer").get();

        activity.agreeCheckBox.performClick();
        assertTrue(prefs.getBoolean("disclaimerConsent", false));
        // Agreeing counts as the first launch, which MainActivity's rating check builds on.
        assertEquals(1, prefs.getInt("launchTimes", 0));
        assertEquals(app.getString(R.string.hearing_protection), activity.textView.getText().toString());

        // The same box is tapped a second time to accept the hearing protection notice.
        activity.agreeCheckBox.performClick();
        assertEquals(app.getString(R.string.starting_app), activity.textView.getText().toString());
        assertFinishesAfterTheDelay(activity);
    }

    @Test
    public void ratingCountsOpensTheStoreAndThanksOnReturn() {
        DialogActivity declined = open("rating").get();
        // Declining finishes at once, with no delay.
        declined.cancelCheckBox.performClick();
        assertTrue(declined.isFinishing());

        ActivityController<DialogActivity> controller = open("rating");
        DialogActivity activity = controller.get();
        // Each opening in rating mode adds one, so two openings give 2; MainActivity stops
        // offering the dialog at 3.
        assertEquals(2, prefs.getInt("ratingDialogs", 0));

        activity.agreeCheckBox.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=sytador.app", store.getDataString());
        assertTrue(prefs.getBoolean("ratingComplete", false));
        // It stays open so that returning from the store can show the thanks message.
        assertFalse(activity.isFinishing());

        // Pausing and then resuming simulates the trip to the store and back.
        controller.pause().resume();
        assertEquals(app.getString(R.string.thanks), activity.textView.getText().toString());
        assertFinishesAfterTheDelay(activity);
    }

    @Test
    public void directoryShowsTheFolderAndStoresTheChoiceOfThePair() {
        DialogActivity activity = open("directory").get();
        // The folder text is exactly the path that StorageUtils resolves from the current
        // preference.
        assertEquals(StorageUtils.getStorageDirectory(app).toString(), activity.textView.getText().toString());

        activity.agreeCheckBox.performClick();
        // The two boxes behave as a pair: checking one clears the other.
        assertTrue(activity.agreeCheckBox.isChecked());
        assertFalse(activity.cancelCheckBox.isChecked());
        activity.cancelCheckBox.performClick();
        assertTrue(activity.cancelCheckBox.isChecked());
        assertFalse(activity.agreeCheckBox.isChecked());

        activity.okButton.performClick();
        // With the second box chosen, OK stores false, which moves recordings to external storage.
        assertFalse(prefs.getBoolean("internalStorage", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInTellsWhatIsMailedAndGivesItsResultEvenAfterRating() {
        // ratingComplete is set first to show that the sign-in result does not depend on the
        // rating state.
        prefs.edit().putBoolean("ratingComplete", true).apply();
        Intent intent = new Intent(app, DialogActivity.class).putExtra("signIn", true).putExtra("sendAudio", true);
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.send_audio), activity.textView.getText().toString());

        // Sign-in mode has no timed finish: two seconds pass and it still waits for a button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(activity.isFinishing());
        activity.signInButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        DialogActivity exited = open("signIn").get();
        // Without sendAudio, the e-mail notification text is shown instead.
        assertEquals(app.getString(R.string.email_notification), exited.textView.getText().toString());
        exited.exitCheckBox.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exited).getResultCode());
        assertTrue(exited.isFinishing());
    }

    @Test
    public void purchaseRequestYesGivesOkAndNoCancels() {
        DialogActivity activity = open("purchaseRequest").get();
        activity.agreeCheckBox.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Yes finishes after the delay while no finishes at once below; the OK result is what
        // makes MainActivity open the store page.
        assertFinishesAfterTheDelay(activity);

        DialogActivity declined = open("purchaseRequest").get();
        declined.cancelCheckBox.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        assertTrue(declined.isFinishing());
    }
}
