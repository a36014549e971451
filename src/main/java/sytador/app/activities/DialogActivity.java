/*
 * Shows a small dialog-style screen whose text and buttons depend on which boolean intent extra is
 * set: disclaimer, rating, directory, sign-in or purchase request. They are checked in that order,
 * so the first true one decides the layout. The same title, text, logo and two check boxes are
 * relabelled and rewired for each mode. Choices go either to the shared "sytador" preferences or
 * back to the caller through setResult. animateAndFinish shows a closing message, shrinks the
 * content and finishes after a delay, and onResume uses it to end the rating mode after a visit to
 * the store page.
 */
package sytador.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sytador.app.R;

import utils.StorageUtils;

public class DialogActivity extends Activity {

    LinearLayout contentLayout;
    CheckBox agreeCheckBox;
    CheckBox cancelCheckBox;
    TextView titleView;
    TextView textView;
    ImageView logoView;
    /**
     * Mode flags read once from the intent in onCreate; a missing extra counts as false.
     */
    boolean disclaimerMode;

    boolean ratingMode;
    boolean directoryMode;
    boolean signInMode;
    boolean purchaseRequestMode;

    LinearLayout gmailLayout;
    Button signInButton;
    CheckBox exitCheckBox;
    Button okButton;

    /**
     * Created on the main thread in onCreate and used by animateAndFinish to post the delayed
     * finish.
     */
    Handler handler;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog);



        // Both transitions are the still animation, so the window opens without sliding; the scale
        // animation below is what brings the content in.
        overridePendingTransition(R.anim.stay_still, R.anim.stay_still);

        prefs = getSharedPreferences("sytador", MODE_PRIVATE);

        disclaimerMode = getIntent().getBooleanExtra("disclaimer", false);

        ratingMode = getIntent().getBooleanExtra("rating", false);

        directoryMode = getIntent().getBooleanExtra("directory", false);

        signInMode = getIntent().getBooleanExtra("signIn", false);

        purchaseRequestMode = getIntent().getBooleanExtra("purchaseRequest", false);

        if (ratingMode) {
            // Counts every opening of the rating dialog: a stored 2 is read, pre-incremented and
            // written back as 3, and an unset count starts from 0 and becomes 1.
            int currentRatingDialogs = prefs.getInt("ratingDialogs", 0);

            prefs.edit().putInt("ratingDialogs", ++currentRatingDialogs).apply();
        }

        gmailLayout = findViewById(R.id.llFromGmail);
        signInButton = findViewById(R.id.btSignIn);
        exitCheckBox = findViewById(R.id.cbExit);
        contentLayout  = findViewById(R.id.llvContent);
        agreeCheckBox = findViewById(R.id.cbRateYes);
        cancelCheckBox = findViewById(R.id.cbRateNo);
        titleView = findViewById(R.id.tvTitle);
        textView = findViewById(R.id.tvText);
        logoView = findViewById(R.id.ivLogo);
        okButton = findViewById(R.id.btOk);

        // Starting both axes at scale 0 and animating each to 1 over 500 ms makes the content grow
        // into view.
        contentLayout.setScaleX(0);
        contentLayout.setScaleY(0);
        contentLayout.animate().scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        contentLayout.animate().scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

        // Puts the app name in place of the literal "This app" in the layout's text. Disclaimer,
        // directory, sign-in and purchase modes overwrite the text again, so only rating mode, or
        // no mode at all, shows this version.
        textView.setText(textView.getText().toString().replace("This app", getResources().getString(R.string.app_name)));

        // Kept final so the rating listener can build the store link from it.
        final String packageName = getPackageName();

        handler = new Handler();

        if (disclaimerMode) {
            String title = getResources().getString(R.string.welcome);
            if (System.getProperty("line.separator") != null) {
                // The resource holds a backslash followed by n rather than a real line break, so
                // that pair is swapped for the system line separator.
                title = title.replace("\\n", System.getProperty("line.separator"));
            }
            titleView.setText(title);
            textView.setText(getResources().getString(R.string.disclaimer_message));
            agreeCheckBox.setText(getResources().getString(R.string.agree));
            cancelCheckBox.setText(getResources().getString(android.R.string.cancel));

            agreeCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap on agree records consent and swaps in the hearing-protection
                    // notice. The listener is then replaced, so the second tap closes the dialog.
                    prefs.edit().putInt("launchTimes", 1).apply();

                    prefs.edit().putBoolean("disclaimerConsent", true).apply();

                    textView.setText(getResources().getString(R.string.hearing_protection));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    cancelCheckBox.setVisibility(View.GONE);

                    agreeCheckBox.setText(getResources().getString(android.R.string.ok));
                    // Cleared so the same box starts unchecked for the second step.
                    agreeCheckBox.setChecked(false);

                    agreeCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            animateAndFinish();
                        }
                    });
                }
            });

            cancelCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes every activity in the task and ends the process, so the app
                    // does not go on without consent.
                    finishAffinity();

                    System.exit(0);
                }
            });
        }
        else {
            if (ratingMode) {
                String title = getResources().getString(R.string.rating_title);
                if (System.getProperty("line.separator") != null) {
                    title = title.replace("\\n", System.getProperty("line.separator"));
                }
                titleView.setText(title);

                agreeCheckBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store page for this package. ratingComplete is stored so that,
                        // when the user comes back, onResume's animateAndFinish shows thanks and
                        // closes.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(intent);

                        prefs.edit().putBoolean("ratingComplete", true).apply();
                    }
                });

                cancelCheckBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // Passing 0 for both animations after finish removes the closing
                        // transition; each quiet exit below does the same.
                        overridePendingTransition(0, 0);
                    }
                });
            }
            else {

                if (directoryMode) {
                    // Directory mode hides the logo and shows the OK button, because the choice is
                    // confirmed there rather than by the check boxes.
                    logoView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);

                    titleView.setText(R.string.storage_directory);
                    agreeCheckBox.setText(R.string.internal_directory);
                    cancelCheckBox.setText(R.string.external_directory);

                    // Both boxes get the same drawable, so they look like a pair of options.
                    agreeCheckBox.setButtonDrawable(R.drawable.custom_checkbox_rate_no);
                    cancelCheckBox.setButtonDrawable(R.drawable.custom_checkbox_rate_no);

                    // Internal storage is the default when nothing has been stored yet.
                    boolean internal = prefs.getBoolean("internalStorage", true);

                    if (internal) {
                        agreeCheckBox.setChecked(true);
                        cancelCheckBox.setChecked(false);
                    }
                    else {
                        agreeCheckBox.setChecked(false);
                        cancelCheckBox.setChecked(true);
                    }

                    // Shows the path of the directory in use when the dialog opens.
                    textView.setText(StorageUtils.getStorageDirectory(this).toString());
                    // A null typeface falls back to the default one.
                    textView.setTypeface(null);

                    // The two boxes work as a pair: exactly one stays checked.
                    agreeCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (agreeCheckBox.isChecked()) {
                                cancelCheckBox.setChecked(false);
                            }
                            else {
                                // A tap on an already checked box would uncheck it, so it is
                                // checked again; e.g. tapping a checked internal box leaves
                                // internal chosen.
                                agreeCheckBox.setChecked(true);
                            }
                        }
                    });
                    cancelCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelCheckBox.isChecked()) {
                                agreeCheckBox.setChecked(false);
                            }
                            else {
                                cancelCheckBox.setChecked(true);
                            }
                        }
                    });
                    okButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The choice is saved only here, so leaving any other way keeps the
                            // earlier setting.
                            prefs.edit().putBoolean("internalStorage", agreeCheckBox.isChecked()).apply();

                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                }
                else if (signInMode) {
                    // Sign-in mode shows its own button and exit box and hides the two check boxes
                    // further down.
                    gmailLayout.setVisibility(View.VISIBLE);
                    signInButton.setVisibility(View.VISIBLE);
                    exitCheckBox.setVisibility(View.VISIBLE);

                    textView.setTypeface(null);
                    titleView.setTypeface(null);

                    titleView.setText(R.string.gmail_api);

                    // The sendAudio extra picks the message, and the general email notification
                    // text is the default.
                    boolean sendAudio = getIntent().getBooleanExtra("sendAudio", false);

                    if (sendAudio) {
                        textView.setText(R.string.send_audio);
                    }
                    else {
                        textView.setText(R.string.email_notification);
                    }

                    agreeCheckBox.setVisibility(View.GONE);
                    cancelCheckBox.setVisibility(View.GONE);

                    signInButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The caller learns the choice only from the result code, OK to sign
                            // in and CANCELED to exit.
                            setResult(Activity.RESULT_OK);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                    exitCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                }
                else if (purchaseRequestMode) {
                    titleView.setText(R.string.purchase_request_title);
                    textView.setText(R.string.purchase_request_text);
                    agreeCheckBox.setText(R.string.purchase_reqeust_yes);
                    cancelCheckBox.setText(R.string.purchase_request_no);


                    agreeCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent returnIntent = new Intent();

                            // Sends RESULT_OK with an empty intent. Because purchaseRequestMode is
                            // true, animateAndFinish then shows thanks before closing.
                            setResult(Activity.RESULT_OK, returnIntent);

                            animateAndFinish();
                        }
                    });
                    cancelCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only rating mode closes on resume: once ratingComplete is stored, coming back from the
        // store page shows thanks and closes. The other modes close only from their buttons.
        if (ratingMode)
            animateAndFinish();
    }

    /**
     * Shows a closing message, starts the 500 ms shrink after 1000 ms and finishes at 1500 ms, so
     * the shrink ends just as the activity closes. It does nothing unless the dialog is in
     * disclaimer mode, in purchase mode, or ratingComplete is stored.
     */
    private void animateAndFinish() {
        if (disclaimerMode) {
            textView.setText(getResources().getString(R.string.starting_app));
            titleView.setText("");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        else if (prefs.getBoolean("ratingComplete", false) || purchaseRequestMode) {
            titleView.setText("");
            textView.setText(getResources().getString(R.string.thanks));
        }
        else {
            return;
        }
        // INVISIBLE hides the cancel box but keeps its space, so the layout does not jump during
        // the closing message.
        cancelCheckBox.setVisibility(View.INVISIBLE);

        // Both runnables go to the main looper. The shrink uses a fresh Handler and the finish
        // uses the field, and their delays set the order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.animate().scaleX(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                contentLayout.animate().scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 1500);
    }
}
