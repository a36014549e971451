/*
 * Screen for configuring what happens when a sound trigger fires: whether to record and for how
 * long, how long to wait, the decibel threshold, and whether to email a notification or the
 * recorded audio. onCreate loads saved values from the "sytador" preferences into the views, then
 * wires listeners. The wait seek bar and the threshold buttons write to prefs at once, the record
 * seek bar only while enabled, and the checkboxes and email fields only when OK is pressed. Email
 * options with no stored sender go through changeAccountButton, whose sign-in result
 * onActivityResult chains to an account chooser. Recording needs storage and microphone
 * permissions, which onRequestPermissionsResult settles by unticking the box and clicking it
 * again.
 */
package sytador.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import sytador.app.R;
import sytador.app.extra.javamail.AuthActivity;

import accounts.AccountManager;

import analytics.AnalyticsLogger;
import analytics.AnalyticsLogger.AnalyticsEvent;

public class TriggerConfigActivity extends Activity {
    Switch onOffSwitch;
    LinearLayout dropDownLayout;
    LinearLayout emailSettingsLayout;
    SeekBar waitSeekBar;
    TextView waitLabel;
    CheckBox upThresholdCheckBox = null;
    CheckBox downThresholdCheckBox = null;
    TextView thresholdLabel = null;
    SeekBar recordSeekBar;
    TextView recordTimeLabel = null;

    Button changeAccountButton;
    EditText toEmailField;
    EditText toSubjectField;
    EditText toMessageField;
    Button okButton;
    Button cancelButton;
    CheckBox recordingCheckBox;
    CheckBox notificationCheckBox;
    CheckBox sendAudioCheckBox;
    CheckBox removeCheckBox;

    SharedPreferences prefs;
    /**
     * Threshold as it was when the screen opened. The up and down buttons persist every step
     * immediately, so Cancel writes this value back to undo them.
     */
    float originalThreshold;

    /**
     * Holds the sender account; a null email from it means no sender is set, which several
     * listeners use to decide whether to start sign-in.
     */
    AccountManager accountManager;

    //request codes for activity results and permission requests
    final int recordAudioRequest = 1881;
    final int chooseAccountRequest = 1882;
    /**
     * signInRequest tags the DialogActivity result and chooseAccountRequest the AuthActivity
     * result that follows a successful sign-in.
     */
    final int signInRequest = 1886;
    final int writeStorageRequest = 1883;
    final int readStorageRequest = 1884;
    final int getAccountsRequest = 1885;
    String pendingEmail = "";

    TextView fromEmailLabel;

    /**
     * Turns the stored wait index (0 to 3) into milliseconds: 10 s, 1 min, 5 min, 10 min. For
     * example, index 2 gives 300000 ms, which is 5 minutes. Any other index keeps the 10000 ms
     * default. It is static and needs only the prefs. Its values must stay in step with the labels
     * in updateWaitLabel.
     */
    public static long getWaitMillis(SharedPreferences prefs) {
        long waitTime = 10000; //default is 10 seconds
        int waitTimeMode = prefs.getInt("waitTime", 0); //default index is 0
        switch (waitTimeMode) {
            case 0:
                waitTime = 10000;
                break;
            case 1:
                waitTime = 60000;
                break;
            case 2:
                waitTime = 300000;
                break;
            case 3:
                waitTime = 600000;
                break;
        }
        return waitTime;
    }

    /**
     * The sender label must be neither empty nor the R.string.gmail placeholder that the remove
     * checkbox puts back, and the recipient field must be non-empty. Subject and message are not
     * checked.
     */
    private boolean isEmailFormFilled() {
        if((!fromEmailLabel.getText().toString().equals("")) && (!fromEmailLabel.getText().toString().equals(getResources().getString(R.string.gmail))) && (!toEmailField.getText().toString().equals("")))
            return true;
        return false;
    }

    /**
     * Null or empty input gives false. Otherwise the whole sequence must match Android's
     * EMAIL_ADDRESS pattern, not just a part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Maps the stored record index to display text: 0 gives 30 s, 1 gives 1 min, 2 gives 2 min, 3
     * gives 5 min. Any other value leaves the label as it was. Numbers are formatted with the
     * device locale.
     */
    private void updateRecordTimeLabel() {
        int recordTimeMode = prefs.getInt("recordTime", 0); //0 is default value
        switch (recordTimeMode) {
            case 0: //if time is 30 seconds
                recordTimeLabel.setText(String.format(Locale.getDefault(), "%d %s", 30, getResources().getString(R.string.seconds)));
                break;
            case 1:
                recordTimeLabel.setText(String.format(Locale.getDefault(), "%d %s", 1, getResources().getString(R.string.minute)));
                break;
            case 2:
                recordTimeLabel.setText(String.format(Locale.getDefault(), "%d %s", 2, getResources().getString(R.string.minutes)));
                break;
            case 3:
                recordTimeLabel.setText(String.format(Locale.getDefault(), "%d %s", 5, getResources().getString(R.string.minutes)));
                break;
        }
    }

    /**
     * Label text for the wait index. It must agree with getWaitMillis, so changing one mapping
     * means changing both.
     */
    private void updateWaitLabel() {
        int waitTimeMode = prefs.getInt("waitTime", 0); //0 is default value
        switch (waitTimeMode) {
            case 0: //if time is 10 seconds
                waitLabel.setText(String.format(Locale.getDefault(), "%d %s", 10, getResources().getString(R.string.seconds)));
                break;
            case 1: //if time is 1 minute
                waitLabel.setText(String.format(Locale.getDefault(), "%d %s", 1, getResources().getString(R.string.minute)));
                break;
            case 2: //if time is 5 minutes
                waitLabel.setText(String.format(Locale.getDefault(), "%d %s", 5, getResources().getString(R.string.minutes)));
                break;
            case 3: //if time is 10 minutes
                waitLabel.setText(String.format(Locale.getDefault(), "%d %s", 10, getResources().getString(R.string.minutes)));
                break;
        }
    }

    /**
     * The email section is needed only when one of the two options that send mail is ticked. OK's
     * validation checks this visibility, so a hidden section skips the email checks entirely.
     */
    private void updateEmailSettingsVisibility() {
        if (notificationCheckBox.isChecked() || sendAudioCheckBox.isChecked())
            emailSettingsLayout.setVisibility(View.VISIBLE);
        else emailSettingsLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the stored threshold rather than a field, so it shows the latest up or down step.
     * "%.0f" drops the decimals, so 65.0 shows as "65 dB".
     */
    private void updateThresholdLabel() {
        thresholdLabel.setText(String.format(Locale.getDefault(), "%.0f dB", prefs.getFloat("triggerThreshold", 65.0f)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful sign-in dialog leads straight to the account chooser. If sign-in fails and
        // no account exists, both email options are unticked, because they cannot work without a
        // sender.
        if (requestCode == signInRequest && resultCode == RESULT_OK) {
            Intent i = new Intent(this, AuthActivity.class);
            i.putExtra("chooseAccount", true);
            startActivityForResult(i, chooseAccountRequest);
        } else if (requestCode == signInRequest && accountManager.getEmail() == null) {
            sendAudioCheckBox.setChecked(false);
            notificationCheckBox.setChecked(false);
            updateEmailSettingsVisibility();
            // Logs the value -1, apart from the 1, 2 and 3 passed by the checkbox click listeners.
            AnalyticsLogger.log(AnalyticsEvent.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, -1, null);
        }

        // The chooser counts as a success when it returns OK or when an account now exists anyway.
        // In either case the sender is shown and the remove option appears.
        if (requestCode == chooseAccountRequest && (resultCode == RESULT_OK || accountManager.getEmail() != null)) {
            fromEmailLabel.setText(accountManager.getEmail());
            removeCheckBox.setVisibility(View.VISIBLE);
        } else if (requestCode == chooseAccountRequest) {
            // Only an explicit cancel unticks the email options. Other non-OK results leave the
            // checkboxes as they are.
            if (resultCode == RESULT_CANCELED) {
                sendAudioCheckBox.setChecked(false);
                notificationCheckBox.setChecked(false);
                updateEmailSettingsVisibility();
            }
        }

        // The section's visibility is refreshed after every chooser result, whatever the outcome.
        if (requestCode == chooseAccountRequest)
            updateEmailSettingsVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trigger_config);

        prefs = getSharedPreferences("sytador", Context.MODE_PRIVATE);
        // Taken before any listener is attached, so it is the value as it was on entry.
        originalThreshold = prefs.getFloat("triggerThreshold", 65.0f); //65 dB is default
        accountManager = new AccountManager(this);

        onOffSwitch = findViewById(R.id.swOnOff);
        dropDownLayout = findViewById(R.id.llDropDown);
        waitSeekBar = findViewById(R.id.sbWait);
        waitLabel = findViewById(R.id.tvWait);
        upThresholdCheckBox = findViewById(R.id.cbUpTriggerThreshold);
        downThresholdCheckBox = findViewById(R.id.cbDownTriggerThreshold);
        thresholdLabel = findViewById(R.id.tvDbTriggerThreshold);

        changeAccountButton = findViewById(R.id.btChangeAccount);
        fromEmailLabel = findViewById(R.id.tvFromEmail);
        removeCheckBox = findViewById(R.id.cbRemove);
        recordSeekBar = findViewById(R.id.sbTime);
        sendAudioCheckBox = findViewById(R.id.cbSendAudio);
        recordTimeLabel = findViewById(R.id.tvTime);
        toEmailField = findViewById(R.id.etToEmail);
        toSubjectField = findViewById(R.id.etToSubject);
        toMessageField = findViewById(R.id.etToMessage);
        okButton = findViewById(R.id.btOk);
        cancelButton = findViewById(R.id.btCancel);

        recordingCheckBox = findViewById(R.id.cbTriggerRecording);
        notificationCheckBox = findViewById(R.id.cbTriggerNotification);
        emailSettingsLayout = findViewById(R.id.llEmailSettings);

        // The switch only shows or hides the drop-down and relabels itself. Its state is not read
        // from or written to prefs here.
        onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOffSwitch.isChecked()) {
                    dropDownLayout.setVisibility(View.VISIBLE);
                    onOffSwitch.setText(getResources().getString(R.string.on));
                }
                else {
                    dropDownLayout.setVisibility(View.GONE);
                    onOffSwitch.setText(getResources().getString(R.string.off));
                }
            }
        });
        updateThresholdLabel();

        // With an account, the sender and the remove option are shown. INVISIBLE rather than GONE
        // keeps the remove option's space in the layout.
        String from = accountManager.getEmail();
        if(from != null) {
            fromEmailLabel.setText(from);
            removeCheckBox.setVisibility(View.VISIBLE);
        } else
            removeCheckBox.setVisibility(View.INVISIBLE);

        String to = prefs.getString("toEmail", "");
        toEmailField.setText(to);

        String subject = prefs.getString("toSubject", "");
        toSubjectField.setText(subject);

        String message = prefs.getString("toMessage", "");
        toMessageField.setText(message);

        // The seek bar listeners are attached later in this method, so restoring progress here
        // does not fire them or write back. The labels are refreshed explicitly just after.
        int waitTimeProgress = prefs.getInt("waitTime", 0);
        waitSeekBar.setProgress(waitTimeProgress);
        int recordTimeProgress = prefs.getInt("recordTime", 0);
        recordSeekBar.setProgress(recordTimeProgress);

        updateWaitLabel();
        updateRecordTimeLabel();

        // When recording is off, the duration seek bar and send-audio are disabled and the label
        // reads "off", overwriting the duration text set just above.
        boolean recordingChecked = prefs.getBoolean("triggerRecording", false);
        recordingCheckBox.setChecked(recordingChecked);
        if(recordingCheckBox.isChecked()) {
            recordSeekBar.setEnabled(true);
            sendAudioCheckBox.setEnabled(true);
            updateRecordTimeLabel();
        }else{
            recordSeekBar.setEnabled(false);
            sendAudioCheckBox.setEnabled(false);
            recordTimeLabel.setText(getResources().getString(R.string.off));
        }

        boolean triggerNotificationChecked = prefs.getBoolean("triggerNotification", false);
        notificationCheckBox.setChecked(triggerNotificationChecked);

        boolean sendAudioChecked = prefs.getBoolean("sendAudio", false);
        sendAudioCheckBox.setChecked(sendAudioChecked);

        // On API 23 and above, permissions are checked in order: write storage, read storage, then
        // microphone. The first one missing is requested and the method returns with the box still
        // ticked. onRequestPermissionsResult then unticks it and clicks it again, so this listener
        // resumes at the next check. The storage checks run only while
        // MainActivity.hasStoragePermission is true.
        recordingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordingCheckBox.isChecked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (MainActivity.hasStoragePermission && ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(TriggerConfigActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, writeStorageRequest);
                            return;
                        }

                        if (MainActivity.hasStoragePermission && ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(TriggerConfigActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, readStorageRequest);
                            return;
                        }

                        if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The system asks for a rationale only after an earlier denial, so the
                            // toast appears alongside the request only in that case.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                                Toast.makeText(TriggerConfigActivity.this, getResources().getString(R.string.mic_requirement), Toast.LENGTH_SHORT).show();
                            }
                            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, recordAudioRequest);
                            return;
                        }
                    }

                    // Restores the saved duration index, because unticking zeroes the seek bar's
                    // progress.
                    recordSeekBar.setEnabled(true);
                    recordSeekBar.setProgress(prefs.getInt("recordTime", 0));
                    sendAudioCheckBox.setEnabled(true);
                    updateRecordTimeLabel();

                } else {
                    // The seek bar is disabled before its progress is set to 0, so the listener's
                    // isEnabled guard skips the write and the saved recordTime survives.
                    // Send-audio depends on a recording, so it is unticked and the email section
                    // recomputed.
                    recordSeekBar.setEnabled(false);
                    recordSeekBar.setProgress(0);
                    recordTimeLabel.setText(getResources().getString(R.string.off));
                    sendAudioCheckBox.setEnabled(false);
                    sendAudioCheckBox.setChecked(false);
                    updateEmailSettingsVisibility();
                }
                AnalyticsLogger.log(AnalyticsEvent.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, 1, null);
            }
        });
        // Initial visibility, computed after both email checkboxes have been restored from prefs.
        updateEmailSettingsVisibility();

        // Every progress change is saved at once, including programmatic ones. The stored value is
        // the raw index read by getWaitMillis.
        waitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt("waitTime", progress).apply();
                updateWaitLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Ticking notification with no sender triggers the same flow as tapping change account,
        // which prompts for sign-in.
        notificationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notificationCheckBox.isChecked()) {
                    if(accountManager.getEmail() == null) changeAccountButton.performClick();
                }
                updateEmailSettingsVisibility();
                AnalyticsLogger.log(AnalyticsEvent.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, 3, null);
            }
        });

        // Same account prompt as for notification. The change account listener also passes the
        // send-audio flag on to the dialog.
        sendAudioCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sendAudioCheckBox.isChecked()) {
                    if(accountManager.getEmail() == null) changeAccountButton.performClick();

                }
                updateEmailSettingsVisibility();
                AnalyticsLogger.log(AnalyticsEvent.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, 2, null);
            }
        });

        recordSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Disabled means recording is off. Skipping the write keeps the last chosen
                // duration when unticking resets the bar to 0.
                if (recordSeekBar.isEnabled()) {
                    prefs.edit().putInt("recordTime", progress).apply();
                    updateRecordTimeLabel();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Clears the stored email and token. The label goes back to the placeholder, which
        // isEmailFormFilled treats as no sender.
        removeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountManager.setEmail(null);
                accountManager.setToken(null);
                fromEmailLabel.setText(R.string.gmail);
                removeCheckBox.setVisibility(View.INVISIBLE);
            }
        });

        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GET_ACCOUNTS is requested at runtime only on API 23 to 25 (M or later but before
                // O). If it is granted, onRequestPermissionsResult clicks this button again to
                // continue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.GET_ACCOUNTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(TriggerConfigActivity.this, new String[] {Manifest.permission.GET_ACCOUNTS}, getAccountsRequest);
                        return;
                    }
                }

                // The sign-in dialog's result comes back under signInRequest. The sendAudio extra
                // is added only when that box is ticked.
                Intent i = new Intent(TriggerConfigActivity.this, DialogActivity.class);
                i.putExtra("signIn", true);
                if (sendAudioCheckBox.isChecked()) i.putExtra("sendAudio", true);
                startActivityForResult(i, signInRequest);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Email checks run only when the section is visible. A missing field is reported
                // before a malformed address, each with its own toast.
                if(emailSettingsLayout.getVisibility() == View.VISIBLE && !isEmailFormFilled()) {
                    Toast.makeText(TriggerConfigActivity.this, getResources().getString(R.string.field_empty), Toast.LENGTH_LONG).show();
                    return;
                }

                if(emailSettingsLayout.getVisibility() == View.VISIBLE && !isValidEmail(toEmailField.getText())) {
                    Toast.makeText(TriggerConfigActivity.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    return;
                }

                // Checkbox states and email fields reach prefs only here. Cancel never writes
                // them, so their saved values stay as they were.
                prefs.edit().putBoolean("triggerRecording", recordingCheckBox.isChecked()).apply();

                prefs.edit().putBoolean("triggerNotification", notificationCheckBox.isChecked()).apply();

                prefs.edit().putBoolean("sendAudio", sendAudioCheckBox.isChecked()).apply();

                // The threshold is already saved by the up and down buttons. This writes back the
                // stored value unchanged.
                prefs.edit().putFloat("triggerThreshold", prefs.getFloat("triggerThreshold", 65.0f)).apply();

                prefs.edit().putString("toEmail", toEmailField.getText().toString()).apply();

                prefs.edit().putString("toSubject", toSubjectField.getText().toString()).apply();

                prefs.edit().putString("toMessage", toMessageField.getText().toString()).apply();

                // The result carries no extras; the chosen settings are passed on through prefs.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the threshold is rolled back. Wait and record indexes changed on this
                // screen stay saved.
                prefs.edit().putFloat("triggerThreshold", originalThreshold).apply();
                finish();
            }
        });

        upThresholdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The checkbox acts as a step button: each click adds 1 dB to the stored value, so
                // 65 becomes 66. No limit is applied here.
                prefs.edit().putFloat("triggerThreshold", prefs.getFloat("triggerThreshold", 65.0f) + 1.0f).apply();
                updateThresholdLabel();
            }
        });

        downThresholdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Subtracts 1 dB per click, so 65 becomes 64. No lower limit is applied here.
                prefs.edit().putFloat("triggerThreshold", prefs.getFloat("triggerThreshold", 65.0f) - 1.0f).apply();
                updateThresholdLabel();
            }
        });

        // Placed after all listeners are set so that performClick runs the change account flow. It
        // prompts at once when saved email options need a sender but none is stored.
        if (accountManager.getEmail() == null && (sendAudioCheckBox.isChecked() || notificationCheckBox.isChecked())) {
            changeAccountButton.performClick();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // In each storage or microphone branch the box is unticked first. On a grant, performClick
        // toggles it back to ticked and reruns its listener, which moves on to the next missing
        // permission. If write is granted and read is already held, the click ticks the box and
        // the listener reaches the microphone check. If read is still missing, the box stays
        // unticked until the user taps it again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == writeStorageRequest) {
            recordingCheckBox.setChecked(false);
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    recordSeekBar.setEnabled(true);
                    updateRecordTimeLabel();
                    recordingCheckBox.performClick();
                }
            }
        }

        // Mirrors the write branch: the re-click happens only when write storage is also already
        // granted.
        if (requestCode == readStorageRequest) {
            recordingCheckBox.setChecked(false);
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    recordSeekBar.setEnabled(true);
                    updateRecordTimeLabel();
                    recordingCheckBox.performClick();
                }
            }
        }

        // After a microphone grant, the re-click reaches the end of the listener's checks and
        // enables the duration controls.
        if (requestCode == recordAudioRequest) {
            recordingCheckBox.setChecked(false);
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    recordingCheckBox.performClick();
                }
            }
        }

        // A grant resumes the change account flow. A denial does nothing here, so the email
        // checkboxes stay ticked with no sender.
        if (requestCode == getAccountsRequest) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                changeAccountButton.performClick();
            }
        }
    }
}
