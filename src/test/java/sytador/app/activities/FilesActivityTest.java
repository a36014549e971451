/*
 * Covers FilesActivity under Robolectric. Recording files are made in the real storage folder with
 * chosen modification times, and the two storage permissions are granted or refused through the
 * shadow application. Playback uses ShadowMediaPlayer, and the equalizer is read back through the
 * adapter's field. Permissions are asked for one at a time, read before write, and the list fills
 * only after both are granted.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import adapters.FilesAdapter;

import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("sytador", Context.MODE_PRIVATE);

    File recording(String name, long lastModified) throws IOException {
        File file = new File(StorageUtils.getStorageDirectory(app), name);
        // The folder may not exist yet, so it is made before the file.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The modification time decides the list order, newest first.
        file.setLastModified(lastModified);
        return file;
    }

    ActivityController<FilesActivity> openGranted() {
        // Granting both permissions before the build means no permission request is made.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(FilesActivity.class).setup();
    }

    /** Opens the list of this one recording and taps it. */
    ActivityController<FilesActivity> openPlaying(File file) {
        // ShadowMediaPlayer can only prepare a source it has media info for; this registers a 5000
        // ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<FilesActivity> controller = openGranted();
        controller.get().filesList.getChildAt(0).performClick();
        // Runs the posted preparation callback, so the adapter's listener starts playback before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void listsRecordingsNewestFirstAfterReadThenWriteAreGranted() throws IOException {
        // Listing with no recordings returns an empty array and leaves the folder created, as the
        // next line checks.
        assertEquals(0, FilesActivity.listAudioFiles(app).length);
        assertTrue(StorageUtils.getStorageDirectory(app).isDirectory());
        recording("old.3gp", 100000);
        recording("new.3gp", 200000);

        FilesActivity activity = Robolectric.buildActivity(FilesActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 1888 is the read request's code; granting it makes the screen ask for write next, under
        // 1889.
        activity.onRequestPermissionsResult(1888, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // One grant is not enough, so the list stays empty.
        assertEquals(0, activity.filesList.getAdapter().getItemCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1889, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Lets the list update that was posted after the second grant run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.filesList.getAdapter().getItemCount());
        // 200000 is later than 100000, so new.3gp comes first.
        assertEquals("new.3gp", ((TextView) activity.filesList.getChildAt(0)).getText().toString());
        assertEquals("old.3gp", ((TextView) activity.filesList.getChildAt(1)).getText().toString());
    }

    @Test
    public void belowMarshmallowListsTheRecordingsWithoutAsking() throws IOException {
        recording("alarm.3gp", 100000);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // Below Marshmallow there is no runtime request, so the single recording is listed
            // without any grant.
            assertEquals(1, Robolectric.buildActivity(FilesActivity.class).setup().get().filesList.getAdapter().getItemCount());
        } finally {
            // SDK_INT is a static field, so it is restored in finally to keep the change from
            // reaching other tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() {
        FilesActivity activity = Robolectric.buildActivity(FilesActivity.class).setup().get();
        activity.onRequestPermissionsResult(1888, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});

        // A refused read request closes the screen at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedRecordingPlaysAndOkReleasesThePlayer() throws IOException {
        File file = recording("alarm.3gp", 100000);
        FilesActivity activity = openPlaying(file).get();
        FilesAdapter adapter = (FilesAdapter) activity.filesList.getAdapter();

        assertTrue(adapter.player.isPlaying());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(adapter.player).getDataSource());

        activity.okButton.performClick();
        assertTrue(FilesAdapter.stopped);
        // END is the state a MediaPlayer enters once release has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.player).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithBackReleasesThePlayer() throws IOException {
        ActivityController<FilesActivity> controller = openPlaying(recording("alarm.3gp", 100000));
        FilesAdapter adapter = (FilesAdapter) controller.get().filesList.getAdapter();

        controller.get().onBackPressed();
        // By the end of destroy the player must have been released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.player).getState());
    }

    @Test
    public void equalizerPanelShowsTheStoredBandsAndIsActiveWhileABandIsMoved() {
        FilesActivity activity = openGranted().get();

        activity.equalizerToggle.performClick();
        // The field is not visible from this package, so it is read by reflection.
        Equalizer equalizer = ReflectionHelpers.getField(activity.filesList.getAdapter(), "equalizer");
        assertEquals(View.VISIBLE, activity.equalizerLayout.getVisibility());
        // Five bands are reported here, so rows 0 to 4 are shown and row 5 stays hidden.
        assertEquals(5, prefs.getInt("eqNumberOfBands", 0));
        assertEquals(View.VISIBLE, activity.eqLayouts[4].getVisibility());
        assertEquals(View.GONE, activity.eqLayouts[5].getVisibility());
        // Opening the panel builds the equalizer but leaves it switched off.
        assertFalse(equalizer.getEnabled());

        // Fixes the level range at -1500..1500 so the mapping is easy to follow.
        equalizer.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
        activity.eqSeekBars[1].setProgress(80);
        assertEquals(80, prefs.getInt("eq_files_1", 0));
        // Worked: -1500 + 3000 * 80 / 100 = 900. Moving a slider also stores its progress under
        // eq_files_1 and enables the equalizer.
        assertEquals(900, equalizer.getBandLevel((short) 1));
        assertTrue(equalizer.getEnabled());

        // Tapping a band's frequency label resets that slider to the neutral 50, which gives level
        // 0 and switches the equalizer off again.
        activity.eqFrequencyViews[1].performClick();
        assertEquals(50, activity.eqSeekBars[1].getProgress());
        assertEquals(0, equalizer.getBandLevel((short) 1));
        assertFalse(equalizer.getEnabled());

        activity.toggleEqualizer(false);
        assertEquals(View.GONE, activity.equalizerLayout.getVisibility());
    }
}
