/*
 * Provides access to the plugin's settings, stored in the default SharedPreferences of the map
 * view's context. A static defaults map gives each known key a default value, and the Java type of
 * that default decides which SharedPreferences getter get uses: an Integer default reads with
 * getInt, a Boolean default with getBoolean. getRaw does the typed read and, when the stored value
 * has a different type, falls back to reading a string and parsing it. set2 writes values with the
 * matching putter. Typed convenience getters, listener registration and a settings intent sit on
 * top of these.
 */
package talvator.datasync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.conversions.Angle;
import com.galdetix.coremap.conversions.CoordinateFormat;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.NorthReference;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.HashMap;
import java.util.Map;

public class DataSyncPreferences {

    public static final String DONT_ASK_AGAIN = "datasyncDontAskAgain";
    public static final String DISPLAY_MISSION_TIMELINE = "datasyncDisplayMissionTimeline";
    public static final String DISPLAY_MISSION_DASHBOARD = "datasyncDisplayMissionDashboard";
    public static final String DISPLAY_RELATIVE_TIMESTAMPS = "datasyncDisplayRelativeTimestamps";
    public static final String DISPLAY_RECENT_ACTIVITY_LIST = "datasyncDisplayRecentActivityList";
    public static final String SHOW_NON_FEED_CONTENT = "datasyncShowNonFeedContent";
    public static final String TIMELINE_SNAPSHOTS = "datasyncTimelineSnapshots";

    public static final int UNITS_METERS = 0;
    public static final int UNITS_FEET = 1;
    public static final int UNITS_NAUTICAL = 2;
    public static final int NORTH_REF_MAGNETIC = 4;
    /**
     * Cached on the first successful getPrefs call. It stays null while the map view is
     * unavailable, so later calls try again.
     */
    private static SharedPreferences prefs = null;
    private static final String LOG_TAG = "DataSyncPrefs";
    public static final String PREFERENCE_KEY = "datasyncPreference";

    public static final String RANGE_UNITS_PREF = "rab_rng_units_pref";
    public static final String BEARING_UNITS_PREF = "rab_brg_units_pref";
    public static final String ALT_UNIT_PREF = "alt_unit_pref";
    public static final String NORTH_REF_PREF = "rab_north_ref_pref";
    public static final String COORD_DISPLAY_PREF = "coord_display_pref";
    public static final String OVERLAY_MANAGER_SIZE = "overlay_manager_width_height";
    public static final String LAST_DIRECTORY = "lastDirectory";

    public static final String DEFAULT_SERVER = "datasyncDefaultServer";
    public static final String REQUIRE_SERVER_CONN = "datasyncRequireServerConn";
    public static final String AUTODOWNLOAD = "datasyncAutodownload";
    public static final String SYNC_THRESHOLD = "datasyncSyncThreshold";
    public static final String AUTO_DELETE_THRESHOLD = "datasyncAutoDeleteThreshold";
    public static final String AUTO_ACCEPT_INVITE = "datasyncAutoAcceptInvite";
    public static final String EXPORT_DIR = "datasyncExportDir";
    public static final String AUTO_RETRY_FAILED_DOWNLOADS = "datasyncAutoRetryFailedDownloads";
    public static final String MAX_FAILED_DOWNLOAD_RETRY = "datasyncMaxFailedDownloadRetry";
    public static final String MULTIPART_FILE_DOWNLOAD = "datasyncMultipartFileDownload";
    public static final String MULTIPART_FILE_DOWNLOAD_PART_SIZE = "datasyncMultipartFileDownloadPartSize";
    public static final String FILE_DOWNLOAD_CONN_TIMEOUT = "datasyncFileDownloadConnTimeout";
    public static final String FILE_DOWNLOAD_SO_TIMEOUT = "datasyncFileDownloadSoTimeout";
    public static final String BLOCKED_INVITES = "datasyncBlockedInvites";
    public static final String LARGE_FILE_PROMPT = "datasyncLargeFilePrompt";
    public static final String DISPLAY_PUBLISH_PROMPT = "datasyncDisplayPublishPrompt";
    public static final String DISPLAY_REMOVAL_PROMPT = "datasyncDisplayRemovalPrompt";

    /**
     * The class of each value here matters, because get picks the storage type from the default's
     * class. The unit, north-reference and coordinate defaults are Strings, so those settings are
     * stored and read as strings.
     */
    private static final Map<String, Object> defaults = new HashMap<>();
    static {
        defaults.put(DEFAULT_SERVER, "");
        defaults.put(REQUIRE_SERVER_CONN, Boolean.TRUE);
        defaults.put(AUTODOWNLOAD, Boolean.FALSE);
        defaults.put(SYNC_THRESHOLD, -1);
        defaults.put(AUTO_DELETE_THRESHOLD, -1);
        defaults.put(AUTO_ACCEPT_INVITE, Boolean.TRUE);
        defaults.put(EXPORT_DIR, "");
        defaults.put(LARGE_FILE_PROMPT, 5);
        defaults.put(DISPLAY_PUBLISH_PROMPT, Boolean.TRUE);
        defaults.put(DISPLAY_REMOVAL_PROMPT, Boolean.TRUE);
        defaults.put(DISPLAY_MISSION_TIMELINE, Boolean.FALSE);
        defaults.put(DISPLAY_MISSION_DASHBOARD, Boolean.TRUE);
        defaults.put(DISPLAY_RELATIVE_TIMESTAMPS, Boolean.TRUE);
        defaults.put(DISPLAY_RECENT_ACTIVITY_LIST, Boolean.FALSE);
        defaults.put(SHOW_NON_FEED_CONTENT, Boolean.TRUE);
        defaults.put(TIMELINE_SNAPSHOTS, 1);
        defaults.put(AUTO_RETRY_FAILED_DOWNLOADS, Boolean.TRUE);
        defaults.put(MAX_FAILED_DOWNLOAD_RETRY, 5);
        defaults.put(MULTIPART_FILE_DOWNLOAD, Boolean.FALSE);
        defaults.put(MULTIPART_FILE_DOWNLOAD_PART_SIZE, 65535);
        defaults.put(FILE_DOWNLOAD_CONN_TIMEOUT, 10000);
        defaults.put(FILE_DOWNLOAD_SO_TIMEOUT, 15000);

        // Stored as strings of numeric codes, for example "0" for meters, which getRangeUnits
        // parses back into an int.
        defaults.put(RANGE_UNITS_PREF, String.valueOf(UNITS_METERS));
        defaults.put(BEARING_UNITS_PREF,
                String.valueOf(Angle.DEGREE.getValue()));
        defaults.put(ALT_UNIT_PREF, String.valueOf(UNITS_METERS));
        defaults.put(NORTH_REF_PREF,
                String.valueOf(NorthReference.MAGNETIC.getValue()));
        defaults.put(COORD_DISPLAY_PREF, CoordinateFormat.MGRS.name());
    }

    /**
     * Returns 0 when the threshold is zero or negative; the default is -1. Otherwise it returns
     * now minus the threshold in seconds. For example, a threshold of 3600 gives the current time
     * in milliseconds minus 3,600,000.
     */
    public static long getSyncCutoffTime() {
        int threshold = getSyncThreshold();
        if (threshold <= 0) {
            return 0;
        }

        // Multiplying by 1000L makes the arithmetic long, so large thresholds do not overflow int.
        return new CoordinatedTime().getMilliseconds() - threshold * 1000L;
    }

    public static int getSyncThreshold() {
        return DataSyncPreferences.<Integer> get(SYNC_THRESHOLD);
    }

    public static double getDouble(final String prefKey, final double defaultValue) {
        // getRaw reads doubles through getFloat, so the result has only float precision.
        return (double) getRaw(prefKey, Double.valueOf(defaultValue));
    }

    public static String getString2(final String prefKey, final String defaultValue) {
        return (String) getRaw(prefKey, defaultValue);
    }

    public static int getInt2(final String prefKey, final int defaultValue) {
        return (int) getRaw(prefKey, Integer.valueOf(defaultValue));
    }

    public static boolean getBoolean2(final String prefKey, final boolean defaultValue) {
        return (boolean) getRaw(prefKey, Boolean.valueOf(defaultValue));
    }

    /**
     * A key with a registered default is read using that default's type. Any other key is read as
     * a String with a null default. Exceptions inside this method are logged and yield null. The
     * unchecked cast means a caller expecting a different type gets a ClassCastException at its
     * own assignment.
     */
    public static <T> T get(final String prefKey) {
        Object o = defaults.get(prefKey);
        try {
            return o != null ? (T) getRaw(prefKey, o)
                    : (T) getString2(prefKey, null);
        } catch (Exception ioe) {
            Log.e(LOG_TAG, "Failed to get preference: " + prefKey, ioe);
            return null;
        }
    }

    /**
     * Dispatches on the runtime type of the default t. A non-null default of any other type is
     * turned into text with String.valueOf and read as a string.
     */
    private static Object getRaw(final String key, Object t) {
        try {
            if (t instanceof Integer) {
                return getPrefs().getInt(key, (Integer) t);
            } else if (t instanceof Long) {
                return getPrefs().getLong(key, (Long) t);
            } else if (t instanceof Double) {
                // Double values are kept as floats in SharedPreferences, so 0.1 comes back as
                // 0.10000000149011612.
                return (double) getPrefs().getFloat(key, ((Double) t).floatValue());
            } else if (t instanceof Float) {
                return getPrefs().getFloat(key, (Float) t);
            } else if (t instanceof Boolean) {
                return getPrefs().getBoolean(key, (Boolean) t);
            } else {
                if (t != null && !(t instanceof String)) {
                    t = String.valueOf(t);
                }
                return getPrefs().getString(key, (String) t);
            }
        } catch (Exception e) {
            // Reached, for example, when a string "5" is stored under a key whose default is
            // Integer 5. The string is read again, with the default's text as fallback, and
            // parsed, giving 5.
            if (!(t instanceof String)) {
                String s = getString2(key, String.valueOf(t));
                try {
                    if (t instanceof Integer) {
                        return Integer.parseInt(s);
                    } else if (t instanceof Long) {
                        return Long.parseLong(s);
                    } else if (t instanceof Double) {
                        return Double.parseDouble(s);
                    } else if (t instanceof Float) {
                        return Float.parseFloat(s);
                    } else if (t instanceof Boolean) {
                        return Boolean.parseBoolean(s);
                    }
                    return t;
                } catch (Exception e2) {
                    e = e2;
                }
            }
            // If parsing fails, or the default was itself a String, the error is logged and the
            // default is returned unchanged.
            Log.e(LOG_TAG, "Failed to get preference string: " + key, e);
            return t;
        }
    }

    public static boolean set2(final String key, final Object val) {
        // Null values are rejected without touching storage.
        if (val == null) {
            return false;
        }
        boolean result = true;
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            if (val instanceof Integer) {
                editor.putInt(key, (Integer) val);
            } else if (val instanceof Long) {
                editor.putLong(key, (Long) val);
            } else if (val instanceof Double) {
                // Double is narrowed to float, matching how getRaw reads doubles back.
                editor.putFloat(key, ((Double) val).floatValue());
            } else if (val instanceof Float) {
                editor.putFloat(key, (Float) val);
            } else if (val instanceof Boolean) {
                editor.putBoolean(key, (Boolean) val);
            } else {
                // Any other object, including an enum, is stored as its String.valueOf text.
                editor.putString(key, String.valueOf(val));
            }
            // apply writes asynchronously, so a true result means the edit was queued, not that it
            // has reached disk.
            editor.apply();
        } catch (Exception e) {
            Log.e(LOG_TAG, "set(" + key + ", " + val + ") failed", e);
            result = false;
        }
        return result;
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            try {
                // The Context comes from the map view. Any exception leaves prefs null, and the
                // lookup is tried again on the next call.
                Context c = ((View) MapView.getMapView()).getContext();
                prefs = PreferenceManager.getDefaultSharedPreferences(c);
            } catch (Exception e) {
                prefs = null;
            }
        }
        return prefs;
    }

    public static int getRangeUnits() {
        // The stored value is normalized with String.valueOf before parsing, whatever type it
        // arrives as. UNITS_FEET is the fallback handed to the parser, while the registered
        // default is "0", which means meters.
        String rangeUnits = String.valueOf((Object) get(RANGE_UNITS_PREF));
        return DataSyncUtils.parseIntOrDefault(rangeUnits, UNITS_FEET);
    }

    public static CoordinateFormat getCoordinateFormat() {
        // The default is the MGRS enum name, which find resolves back to a CoordinateFormat.
        return CoordinateFormat
                .find(String.valueOf((Object) DataSyncPreferences.get(COORD_DISPLAY_PREF)));
    }

    public static void openSettings() {
        AtakBroadcast.a().a(
                new Intent("com.galdetix.app.ADVANCED_SETTINGS")
                        .putExtra("toolkey", PREFERENCE_KEY));
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Both listener methods use the cached preferences directly, so getPrefs must be able to
        // return a non-null instance.
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @return True if the contents of feeds are downloaded automatically
     */
    public static boolean getDownloadPreference() {
        // Reads AUTODOWNLOAD, which defaults to false.
        return DataSyncPreferences.<Boolean> get(AUTODOWNLOAD);
    }

    public static boolean isServerConnRequired() {
        return DataSyncPreferences.<Boolean> get(REQUIRE_SERVER_CONN);
    }
}
