/*
 * Robolectric tests of TriggerConfigActivity check that its controls write preferences as they
 * change, that Cancel restores the values it opened with, and that OK validates the mail form
 * before saving. Mail options need an account stored through AccountManager. With none, the
 * activity asks to sign in and then hands off to AuthActivity, and the tests pass each result back
 * by hand.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import accounts.AccountManager;

import sytador.app.R;
import sytador.app.extra.javamail.AuthActivity;

@RunWith(RobolectricTestRunner.class)
public class TriggerConfigActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity writes straight into this file, so tests can read results here without pressing
     * OK.
     */
    SharedPreferences prefs = app.getSharedPreferences("sytador", Context.MODE_PRIVATE);

    TriggerConfigActivity open() {
        return Robolectric.buildActivity(TriggerConfigActivity.class).setup().get();
    }

    @Test
    public void switchShowsTheSettingsAndThresholdStepsAreUndoneByCancel() {
        TriggerConfigActivity activity = open();

        // The first click turns the switch off and hides the settings, and the second shows them
        // again.
        activity.onOffSwitch.performClick();
        assertEquals(View.GONE, activity.dropDownLayout.getVisibility());
        activity.onOffSwitch.performClick();
        assertEquals(View.VISIBLE, activity.dropDownLayout.getVisibility());

        // Threshold opens at 65: up stores 66, up again 67, and down goes back to 66, each step
        // saved at once and shown in the label.
        activity.upThresholdCheckBox.performClick();
        assertEquals(66f, prefs.getFloat("triggerThreshold", 0), 0);
        activity.upThresholdCheckBox.performClick();
        activity.downThresholdCheckBox.performClick();
        assertEquals(66f, prefs.getFloat("triggerThreshold", 0), 0);
        assertEquals("66 dB", activity.thresholdLabel.getText().toString());

        // Cancel writes back the 65 the screen opened with and closes the screen.
        activity.cancelButton.performClick();
        assertEquals(65f, prefs.getFloat("triggerThreshold", 0), 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void waitBarIsStoredAsItMoves() {
        TriggerConfigActivity activity = open();

        // Index 2 is stored as it is and shown as 5 minutes, which getWaitMillis turns into 300000
        // ms; a stored index of 7 gives 10000 ms.
        activity.waitSeekBar.setProgress(2);
        assertEquals(2, prefs.getInt("waitTime", 0));
        assertEquals("5 minutes", activity.waitLabel.getText().toString());
        assertEquals(300000, TriggerConfigActivity.getWaitMillis(prefs));
        prefs.edit().putInt("waitTime", 7).apply();
        assertEquals(10000, TriggerConfigActivity.getWaitMillis(prefs));
    }

    @Test
    public void recordingAsksForTheMicrophoneAndUncheckingKeepsTheRecordTime() {
        // Storage is granted in advance, so the recording click asks only for the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TriggerConfigActivity activity = open();

        activity.recordingCheckBox.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric records the permission request but never answers it, so the test grants the
        // permission and calls the callback itself.
        activity.onRequestPermissionsResult(1881, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.recordingCheckBox.isChecked());
        assertTrue(activity.recordSeekBar.isEnabled());

        activity.recordSeekBar.setProgress(2);
        activity.sendAudioCheckBox.setChecked(true);
        // Unchecking recording disables the length bar and clears the send-audio box, but
        // recordTime stays at the chosen 2.
        activity.recordingCheckBox.performClick();
        assertFalse(activity.recordSeekBar.isEnabled());
        assertFalse(activity.sendAudioCheckBox.isChecked());
        assertEquals(2, prefs.getInt("recordTime", 0));
    }

    @Test
    public void mailBoxWithNoAccountSignsInAndChoosesTheAccount() {
        TriggerConfigActivity activity = open();

        // No account is stored, so ticking the mail box first starts a sign-in prompt for a
        // result.
        activity.notificationCheckBox.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(signIn.intent.getBooleanExtra("signIn", false));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getBooleanExtra("chooseAccount", false));

        // Built from the same intent, AuthActivity takes its chooseAccount branch and starts the
        // account chooser; when an account name comes back, it finishes with RESULT_OK.
        AuthActivity authActivity = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
        Intent chooser = shadowOf(authActivity).getNextStartedActivityForResult().intent;
        shadowOf(authActivity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
        assertEquals(Activity.RESULT_OK, shadowOf(authActivity).getResultCode());
        assertTrue(authActivity.isFinishing());

        // The test hands that result to the settings screen itself, which then shows the account
        // and the remove box.
        shadowOf(activity).receiveResult(auth, Activity.RESULT_OK, null);
        assertEquals("me@gmail.com", activity.fromEmailLabel.getText().toString());
        assertEquals(View.VISIBLE, activity.removeCheckBox.getVisibility());

        // Removing forgets the stored account and puts the gmail string resource back in the
        // label.
        activity.removeCheckBox.performClick();
        assertNull(new AccountManager(app).getEmail());
        assertEquals(app.getString(R.string.gmail), activity.fromEmailLabel.getText().toString());

        // Send-audio also needs an account; cancelling the sign-in unticks both mail boxes and
        // hides the mail settings.
        activity.sendAudioCheckBox.performClick();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.notificationCheckBox.isChecked());
        assertFalse(activity.sendAudioCheckBox.isChecked());
        assertEquals(View.GONE, activity.emailSettingsLayout.getVisibility());
    }

    @Test
    public void okChecksTheMailFormThenSavesEverySetting() {
        // Account and notification are stored before opening, so the mail form is active from the
        // start.
        new AccountManager(app).setEmail("me@gmail.com");
        prefs.edit().putBoolean("triggerNotification", true).apply();
        TriggerConfigActivity activity = open();
        activity.toSubjectField.setText("Alarm");

        // The recipient is still empty, so OK shows a toast and saves nothing, not even the
        // subject that was filled in.
        activity.okButton.performClick();
        assertEquals(app.getString(R.string.field_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("toSubject"));

        activity.toEmailField.setText("not-an-address");
        activity.okButton.performClick();
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With a valid address every field is saved, the result is RESULT_OK and the screen
        // closes.
        activity.toEmailField.setText("you@example.com");
        activity.okButton.performClick();
        assertEquals("you@example.com", prefs.getString("toEmail", null));
        assertEquals("Alarm", prefs.getString("toSubject", null));
        assertTrue(prefs.getBoolean("triggerNotification", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
