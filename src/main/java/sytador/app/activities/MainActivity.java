/*
 * The entry screen wires four controls to the licence check, the trigger configuration screen, the
 * recordings list and the folder dialog. It uses the "sytador" preferences to decide which dialog
 * to show on launch. The licence answer comes back through LicenseResultHandler, whose refusal
 * starts a purchase dialog for result; onActivityResult then opens the store page on a yes.
 */
package sytador.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.text.DecimalFormat;

import sytador.app.R;

import licensing.LicenseChecker;

/**
 * The launcher. It shows the disclaimer until consent is stored, counts later launches to offer
 * the rating dialog, and guards the on/off box with the licence check.
 */
public class MainActivity extends Activity {

    // The manifest declares READ_ and WRITE_EXTERNAL_STORAGE, so the screens that read and write
    // recordings ask for them.
    public static boolean hasStoragePermission = true;

    CheckBox onOffBox;
    Button triggerConfigButton;
    Button filesButton;
    Button directoryButton;

    SharedPreferences prefs;

    /**
     * Request code shared by the purchase dialog that LicenseResultHandler starts and the check in
     * onActivityResult.
     */
    final int purchaseRequest = 1887;

    /**
     * Turns an equalizer band centre in milliHertz into its label: 60000 is "60 Hz", 3600000 is
     * "3.6 kHz".
     */
    public static String formatCount(int milliHertz) {
        // Integer division truncates first: 999999 gives "999 Hz", and 1000000 gives "1 kHz"
        // because the 0.# pattern drops a zero decimal.
        int hertz = milliHertz / 1000;
        if (hertz < 1000)
            return hertz + " Hz";
        return new DecimalFormat("0.#").format(hertz / 1000.0) + " kHz";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The same file that DialogActivity writes consent and the rating counters into.
        prefs = getSharedPreferences("sytador", MODE_PRIVATE);

        onOffBox = findViewById(R.id.cbOnOff);
        triggerConfigButton = findViewById(R.id.btTriggerConfig);
        filesButton = findViewById(R.id.btFiles);
        directoryButton = findViewById(R.id.btDirectory);

        // Unchecking sends nothing; isChecked already reflects the new state when the click
        // listener runs.
        onOffBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching on asks the licence server. A refusal taps the box off again.
                if (onOffBox.isChecked())
                    new LicenseChecker().checkAccess(new LicenseResultHandler(MainActivity.this));
            }
        });

        triggerConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, TriggerConfigActivity.class));
            }
        });

        filesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FilesActivity.class));
            }
        });

        directoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The directory extra makes DialogActivity show the recordings folder and the
                // internal or external choice.
                Intent i = new Intent(MainActivity.this, DialogActivity.class);
                i.putExtra("directory", true);
                startActivity(i);
            }
        });

        // The disclaimer shows until consent is stored; agreeing there sets launchTimes to 1.
        // From the 5th launch on, the rating dialog is offered at most 3 times until it is done.
        if (!prefs.getBoolean("disclaimerConsent", false)) {
            Intent i = new Intent(this, DialogActivity.class);
            i.putExtra("disclaimer", true);
            startActivity(i);
        }
        else {
            // Trace: the launch that shows the disclaimer counts as launch 1 without passing here,
            // so the second launch stores 2 and the fifth stores 5, the first value to pass the
            // launchTimes check. The counter keeps growing on every later launch.
            int launchTimes = prefs.getInt("launchTimes", 0) + 1;
            prefs.edit().putInt("launchTimes", launchTimes).apply();

            if (launchTimes >= 5 && !prefs.getBoolean("ratingComplete", false) && prefs.getInt("ratingDialogs", 0) < 3) {
                Intent i = new Intent(this, DialogActivity.class);
                i.putExtra("rating", true);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Yes in the purchase request opens the app's store page.
        if (requestCode == purchaseRequest && resultCode == RESULT_OK) {
            // The store link is built from the running package name.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Receives the licence server's answer, off the UI thread. An allowing answer leaves the box
     * on. A refusal taps the box off on the UI thread and asks the user to purchase.
     */
    static class LicenseResultHandler implements LicenseChecker.Callback {
        /**
         * Holds the screen, which is needed to reach the UI thread and to start the purchase
         * dialog.
         */
        final MainActivity activity;

        LicenseResultHandler(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Empty: an allowing answer changes nothing, so the box stays checked.
         */
        @Override
        public void allow(int reason) {
        }

        @Override
        public void dontAllow(int reason) {
            // Both runnables go to the UI thread in this order, so the box is reset before the
            // purchase dialog starts.
            activity.runOnUiThread(new MainActivityClickRunnable(this));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, DialogActivity.class);
                    i.putExtra("purchaseRequest", true);
                    // Started for result through the activity, so its answer arrives in
                    // MainActivity.onActivityResult under purchaseRequest.
                    activity.startActivityForResult(i, activity.purchaseRequest);
                }
            });
        }
    }
}
