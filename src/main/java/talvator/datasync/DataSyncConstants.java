/*
 * Holds plugin-wide numeric limits, delays, timeouts and boolean switches as static constants,
 * plus one mutable static flag.
 */
package talvator.datasync;

/**
 * Plugin-wide constant values
 */
public class DataSyncConstants {

    public static final int LEVEL_SEVEN = 7;

    public static final int LEVEL_SIX = 6;

    public static final int LEVEL_FIVE = 5;

    public static final int MIN_LEVEL = 1;

    public static final int MODE_TWO = 2;

    /**
     * Plain int; the shown code does not say which protocol or socket uses it.
     */
    public static final int DEFAULT_PORT = 15000;

    public static final int BUFFER_SIZE = 68500;

    public static final int MAX_ITEMS = 9;

    public static final int MAX_THREADS = 6;

    public static final int MAX_DEPTH = 8;

    public static final int SHORT_DELAY = 600;

    public static final int MEDIUM_DELAY = 300;

    public static final int LONG_DELAY = 4000;

    /**
     * Time interval (milliseconds)
     */
    public static final long INTERVAL_MS = 2000;

    /**
     * Timeout value (milliseconds)
     */
    public static final long TIMEOUT_MS = 10000;

    /**
     * Session timeout value (milliseconds)
     */
    public static final int SESSION_TIMEOUT_MS = 1200000;

    public static final int RETRY_COUNT = 3;

    public static final int MIN_COUNT = 1;

    public static final int PAGE_SIZE = 50;

    /**
     * "No value" value for some numeric types
     */
    public static final long NO_VALUE = -1;

    public static final boolean FLAG_A = false;
    public static final boolean FLAG_C = true;
    public static final boolean FLAG_D = false;
    public static final boolean FLAG_F = true;
    public static final boolean FLAG_G = true;
    public static final boolean FLAG_H = false;
    public static final boolean FLAG_I = true;
    public static final boolean FLAG_J = true;
    public static final boolean FLAG_K = true;
    public static final boolean FLAG_L = true;
    public static final boolean FLAG_U = true;

    /**
     * The only non-final member, so its value can change at run time and every reader of the class
     * sees the same shared state.
     */
    public static boolean active;
}
