// Stand-in for the weather library's storage helper (weather.lib.data.storage, not served).
package weather.lib.data.storage;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** The folder holding each location's <locationKey>_current.json, _hourly.json and _daily.json. */
    public static File getDataDir(Context context) {
        File dir = new File(context.getFilesDir(), "weather");
        dir.mkdirs();
        return dir;
    }
}
