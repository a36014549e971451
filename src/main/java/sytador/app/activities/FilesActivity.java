/*
 * Lists the files of the app's storage directory, newest first, in a one-column list run by a
 * FilesAdapter. It also offers an equalizer panel of up to ten bands whose slider positions go to
 * that adapter. On M and later it asks for read access and then write access, and loads the files
 * only when both are held or not needed; a refusal closes the screen. Each band's position is
 * stored under an eq_files_ key, with 50 as neutral. The adapter's player is released when the
 * user presses OK and again in onDestroy.
 */
package sytador.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import sytador.app.R;

import adapters.FilesAdapter;

import utils.StorageUtils;

public class FilesActivity extends Activity {
    SeekBar[] eqSeekBars;
    LinearLayout[] eqLayouts;
    TextView[] eqFrequencyViews;
    LinearLayout equalizerLayout;
    ImageView equalizerToggle;
    /**
     * Default centre frequencies for up to five bands; later bands fall back to the fifth entry.
     */
    int[] eqCenterFrequencies;
    Button okButton;

    SharedPreferences prefs;

    RecyclerView filesList;

    /**
     * These codes let onRequestPermissionsResult tell the read reply from the write reply.
     */
    int readStorageRequestCode = 1888;
    int writeStorageRequestCode = 1889;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_files);

        if (prefs == null)
            prefs  = getSharedPreferences("sytador", MODE_PRIVATE);

        equalizerLayout = findViewById(R.id.llvEqualizer);
        equalizerToggle = findViewById(R.id.btEqualizer);
        equalizerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the panel marks the adapter active and then rebuilds the bands, which
                // checks again whether any band is off neutral. Hiding it always turns the effect
                // off.
                if (equalizerLayout.getVisibility() == View.GONE) {
                    equalizerLayout.setVisibility(View.VISIBLE);
                    if (filesList.getAdapter() != null)
                        ((FilesAdapter)filesList.getAdapter()).setEqualizerActive(true);
                    setupEqualizerBands("");
                }
                else {
                    equalizerLayout.setVisibility(View.GONE);
                    if (filesList.getAdapter() != null)
                        ((FilesAdapter)filesList.getAdapter()).setEqualizerActive(false);
                }
            }
        });

        // Ten slots for views, matching the ten band layouts; how many are shown comes from
        // eqNumberOfBands.
        eqSeekBars = new SeekBar[10];
        eqLayouts = new LinearLayout[10];
        eqFrequencyViews = new TextView[10];
        eqCenterFrequencies = new int[5];

        // Defaults are filled only when no band count is stored. Otherwise the array stays at
        // zero, and each band's label needs its own stored eqCenterFrequency value.
        if (prefs.getInt("eqNumberOfBands", 0) == 0) {
            eqCenterFrequencies[0] = 60000;
            eqCenterFrequencies[1] = 230000;
            eqCenterFrequencies[2] = 910000;
            eqCenterFrequencies[3] = 3600000;
            eqCenterFrequencies[4] = 14000000;
        }

        eqSeekBars[0] = findViewById(R.id.sbEq1);
        eqSeekBars[1] = findViewById(R.id.sbEq2);
        eqSeekBars[2] = findViewById(R.id.sbEq3);
        eqSeekBars[3] = findViewById(R.id.sbEq4);
        eqSeekBars[4] = findViewById(R.id.sbEq5);
        eqSeekBars[5] = findViewById(R.id.sbEq6);
        eqSeekBars[6] = findViewById(R.id.sbEq7);
        eqSeekBars[7] = findViewById(R.id.sbEq8);
        eqSeekBars[8] = findViewById(R.id.sbEq9);
        eqSeekBars[9] = findViewById(R.id.sbEq10);
        eqLayouts[0] = findViewById(R.id.llvEq1);
        eqLayouts[1] = findViewById(R.id.llvEq2);
        eqLayouts[2] = findViewById(R.id.llvEq3);
        eqLayouts[3] = findViewById(R.id.llvEq4);
        eqLayouts[4] = findViewById(R.id.llvEq5);
        eqLayouts[5] = findViewById(R.id.llvEq6);
        eqLayouts[6] = findViewById(R.id.llvEq7);
        eqLayouts[7] = findViewById(R.id.llvEq8);
        eqLayouts[8] = findViewById(R.id.llvEq9);
        eqLayouts[9] = findViewById(R.id.llvEq10);
        eqFrequencyViews[0] = findViewById(R.id.tvEq1Frequency);
        eqFrequencyViews[1] = findViewById(R.id.tvEq2Frequency);
        eqFrequencyViews[2] = findViewById(R.id.tvEq3Frequency);
        eqFrequencyViews[3] = findViewById(R.id.tvEq4Frequency);
        eqFrequencyViews[4] = findViewById(R.id.tvEq5Frequency);
        eqFrequencyViews[5] = findViewById(R.id.tvEq6Frequency);
        eqFrequencyViews[6] = findViewById(R.id.tvEq7Frequency);
        eqFrequencyViews[7] = findViewById(R.id.tvEq8Frequency);
        eqFrequencyViews[8] = findViewById(R.id.tvEq9Frequency);
        eqFrequencyViews[9] = findViewById(R.id.tvEq10Frequency);

        // Tapping a band's frequency label resets that band to neutral.
        for (int i = 0; i < eqFrequencyViews.length; i++) {
            final int index = i;
            eqFrequencyViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqSeekBars[index].setProgress(50);
                    updateEqualizerState();
                }
            });
        }

        filesList = findViewById(R.id.rvFiles);
        // A grid with a span of 1 lays the files out as a single vertical column.
        filesList.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
        filesList.setAdapter(new FilesAdapter());

        // Read access is asked first, and its grant leads on to the write request. Files load only
        // once neither is missing. Requests are made only while MainActivity.hasStoragePermission
        // is true. Below M the permissions come with the install, so the files load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MainActivity.hasStoragePermission && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readStorageRequestCode);
            }

            else {
                requestStoragePermission();
            }
        }
        else {
            loadFiles();
        }

        okButton = findViewById(R.id.btOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static stopped flag is set before the player is stopped and released.
                FilesAdapter.stopped = true;

                if (filesList.getAdapter() != null) {

                    if (((FilesAdapter)filesList.getAdapter()).player.isPlaying())
                        ((FilesAdapter)filesList.getAdapter()).player.stop();

                    ((FilesAdapter)filesList.getAdapter()).player.release();
                }

                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving by any other way than OK releases the player too.
        FilesAdapter.stopped = true;

        if (filesList.getAdapter() != null)
            ((FilesAdapter)filesList.getAdapter()).player.release();
    }

    public static File[] listAudioFiles(Context context) {
        // Builds a File from the directory's path string, and creates the directory first when it
        // is missing.
        File f = new File(StorageUtils.getStorageDirectory(context).toString());
        if(!f.exists()) {
            if (!f.mkdirs()){
                // Returns null when the directory cannot be created, and that null is passed on to
                // the adapter by loadFiles.
                return null;
            }
        }

        // Newest files first.
        File[] files = f.listFiles();
        Arrays.sort(files, new Comparator<File>(){
            @Override
            public int compare(File f1, File f2)
            {
                // Putting f2 before f1 reverses the order: a file modified at 2000 sorts ahead of
                // one modified at 1000.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        return files;
    }

    /**
     * Marks the adapter active only when the panel is visible and at least one checked bar is off
     * 50. For example, bars at 50, 50 and 62 make it active, while all at 50 make it inactive.
     */
    public void updateEqualizerState() {
        boolean hasEffect = false;

        if (equalizerLayout.getVisibility() == View.VISIBLE) {
            // Only the first eqNumberOfBands bars are checked, with an unset count read as the five
            // bands shown. A hidden panel always counts as no effect.
            for (int i = 0; i < prefs.getInt("eqNumberOfBands", 5); i++) {
                boolean hasCategoryEffect = eqSeekBars[i].getProgress() != 50;

                if (hasCategoryEffect) {
                    hasEffect = true;
                }

            }
        }

        FilesAdapter adapter = (FilesAdapter) filesList.getAdapter();

        if (hasEffect) {
            adapter.setEqualizerActive(true);
        }
        else {
            adapter.setEqualizerActive(false);
        }
    }

    /**
     * Second step of the permission chain. It requests write access if it is missing, and
     * otherwise loads the files once needsStoragePermission reports nothing outstanding.
     */
    public void requestStoragePermission() {
        if (MainActivity.hasStoragePermission && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writeStorageRequestCode);
        }
        else {
            if (!needsStoragePermission())
                loadFiles();
        }
    }

    public void setupEqualizerBands(String category) {
        for (int i = 0; i < eqSeekBars.length; i++) {
            // A bar past the band count is hidden: with 5 bands, i from 5 to 9 gives 6 to 10,
            // which is more than 5, so layouts 6 to 10 are hidden.
            if (i + 1 > prefs.getInt("eqNumberOfBands", 5))
                eqLayouts[i].setVisibility(View.GONE);
            else {
                eqLayouts[i].setVisibility(View.VISIBLE);
                // The label shows the stored eqCenterFrequency for this index, or the default at
                // min(4, i), formatted by MainActivity.formatCount.
                eqFrequencyViews[i].setText(MainActivity.formatCount(prefs.getInt("eqCenterFrequency" + i, eqCenterFrequencies[Math.min(4, i)])));

                final int index = i;
                eqSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each change is stored, passed to the adapter for this band and then
                        // checked against neutral again.
                        prefs.edit().putInt("eq_files_" + index, progress).apply();

                        ((FilesAdapter)filesList.getAdapter()).setBandProgress(index, progress);
                        updateEqualizerState();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The listener is attached before restoring, so a stored value that differs from
                // the bar's current position also reaches the adapter. Neutral 50 is used when
                // nothing is stored.
                eqSeekBars[i].setProgress(prefs.getInt("eq_files_" + i, 50));
                updateEqualizerState();
            }
        }
    }

    /**
     * True when read or write access is still missing. It is always false while
     * MainActivity.hasStoragePermission is false, so no request is needed then.
     */
    public boolean needsStoragePermission() {
        if (MainActivity.hasStoragePermission && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return MainActivity.hasStoragePermission && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public void scrollToPosition(int position) {
        if (filesList.getLayoutManager() != null) {
            filesList.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Hands the sorted listing, or null, to the adapter, then redraws the whole list.
     */
    public void loadFiles() {
        ((FilesAdapter) filesList.getAdapter()).setFiles(this, FilesActivity.listAudioFiles(this));

        filesList.getAdapter().notifyDataSetChanged();
    }

    public void toggleEqualizer(boolean show) {
        // Acts only when the requested state differs from the current one, for example show=true
        // while the panel is GONE. It goes through the toggle's click so that the adapter flag and
        // the band setup stay in step.
        if (show && equalizerLayout.getVisibility() == View.GONE || !show && equalizerLayout.getVisibility() == View.VISIBLE) {
            equalizerToggle.performClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == readStorageRequestCode) {
            // An empty result, as when the request is interrupted, counts as a refusal and closes
            // the screen.
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            }
            else {
                finish();
            }
        }

        if (requestCode == writeStorageRequestCode) {
            // Write access granted: the files load only if no permission is still reported
            // missing.
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                if (!needsStoragePermission())
                    loadFiles();
            }
            else {
                finish();
            }
        }
    }
}
