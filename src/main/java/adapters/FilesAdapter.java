/*
 * Shows one row per recording and, on a tap, feeds that file to one shared MediaPlayer, which
 * starts when asynchronous preparation ends unless the static stopped flag was raised in the
 * meantime. The equalizer is built lazily on that player's audio session. It writes the band count
 * and centre frequencies into the "sytador" preferences for the screen that draws the sliders, and
 * restores the per-band levels saved there. prefs is only filled when the adapter is attached to
 * its RecyclerView, so the equalizer calls must come after that.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

import sytador.app.R;

/**
 * Lists the recordings by name and plays a tapped one with its player, through an equalizer on
 * the player's audio session.
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

    // Set before the player is stopped and released. The playback callbacks leave the player
    // alone once it is set.
    public static boolean stopped;

    /**
     * One player serves every row; each tap reuses it.
     */
    public MediaPlayer player = new MediaPlayer();

    /**
     * Starts empty so that getItemCount is zero before setFiles is called.
     */
    File[] files = new File[0];
    Equalizer equalizer;
    SharedPreferences prefs;

    public FilesAdapter() {
        // A new adapter has a new player, so playback works again after an earlier OK.
        stopped = false;
        // play uses prepareAsync, so playback starts here when preparation finishes rather than in
        // play.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!stopped)
                    mp.start();
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        prefs = recyclerView.getContext().getSharedPreferences("sytador", Context.MODE_PRIVATE);
    }

    /** Null means no files. */
    public void setFiles(Context context, File[] files) {
        this.files = files == null ? new File[0] : files;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The file is captured on each bind, so a recycled row's new listener plays the file that
        // row now shows.
        final File file = files[position];
        holder.nameView.setText(file.getName());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    void play(File file) {
        try {
            // reset returns the player to idle so a new source can be set even while an earlier
            // file is playing or preparing. On IOException the stack trace is printed and nothing
            // plays.
            player.reset();
            player.setDataSource(file.getPath());
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Active creates the equalizer when needed, stores its band count and centres for
     * FilesActivity, applies the saved band levels and enables it. Inactive disables it.
     */
    public void setEqualizerActive(boolean active) {
        if (active && equalizer == null) {
            // Priority 0, bound to the current player's session; it is built once and afterwards
            // only enabled or disabled.
            equalizer = new Equalizer(0, player.getAudioSessionId());
            short bands = equalizer.getNumberOfBands();
            SharedPreferences.Editor editor = prefs.edit().putInt("eqNumberOfBands", bands);
            for (short i = 0; i < bands; i++) {
                editor.putInt("eqCenterFrequency" + i, equalizer.getCenterFreq(i));
                // A band with no saved level gets 50, the neutral middle.
                setBandProgress(i, prefs.getInt("eq_files_" + i, 50));
            }
            editor.apply();
        }
        if (equalizer != null)
            equalizer.setEnabled(active);
    }

    /** Maps progress 0..100, where 50 is neutral, onto the band's level range. */
    public void setBandProgress(int band, int progress) {
        short[] range = equalizer.getBandLevelRange();
        // Worked: a range of -1500..1500 with progress 80 gives -1500 + 3000 * 80 / 100 = 900, and
        // progress 50 gives 0. The product uses int arithmetic and the division truncates before
        // the cast to short.
        equalizer.setBandLevel((short) band, (short) (range[0] + (range[1] - range[0]) * progress / 100));
    }
}
