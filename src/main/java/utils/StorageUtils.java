/*
 * Chooses where recordings live from the internalStorage preference that the folder dialog writes;
 * it only builds the path and creates no folder.
 */
package utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The recordings folder: in the app's own files while internalStorage is true or unset, else in
     * the app's folder on external storage.
     */
    public static File getStorageDirectory(Context context) {
        if (context.getSharedPreferences("sytador", Context.MODE_PRIVATE).getBoolean("internalStorage", true))
            return new File(context.getFilesDir(), "recordings");
        return new File(context.getExternalFilesDir(null), "recordings");
    }
}
