/*
 * Parses dotted version strings into major, minor, revision and build numbers, plus a channel and
 * an optional dash suffix. Versions are ordered by channel first and then by each number in turn.
 * Instances can also be built from a com.galdetix.comms.p value or a server string, and isAtLeast
 * and isCompatible turn the ordering into yes/no checks.
 */
package talvator.datasync;

import androidx.annotation.NonNull;

import com.galdetix.coremap.filesystem.FileSystemUtils;

public class AppVersion {

    public static final AppVersion EMPTY;
    public static final AppVersion V1_3_13;
    public static final AppVersion CURRENT;
    public static final AppVersion STABLE;
    public static final AppVersion RECENT;
    public int major, minor, revision, build, channel;
    public String suffix;

    public static final AppVersion LAST_KNOWN;

    public static final AppVersion MINIMUM;

    static {
        EMPTY = new AppVersion("", 0);
        V1_3_13 = new AppVersion("1.3.13", 3);
        // CURRENT, STABLE, RECENT, LAST_KNOWN and MINIMUM all alias the single V1_3_13 instance,
        // so they are one object.
        CURRENT = V1_3_13;
        STABLE = CURRENT;
        RECENT = STABLE;
        LAST_KNOWN = RECENT;
        MINIMUM = LAST_KNOWN;
    }

    public AppVersion(String versionStr, int channel) {

        // When the string counts as empty, no field is assigned, so every number and channel stay
        // 0 and suffix stays null.
        if(!FileSystemUtils.isEmpty(versionStr)) {

            this.channel = channel;

            // Default will be 0, handled in the catch below
            int[] components = new int[4];

            String[] parts = versionStr.split("\\.");

            // At most four dot-separated parts are read and missing ones stay 0, so "1.3.13"
            // yields 1, 3, 13, 0.
            for(int i = 0; i < components.length && i < parts.length; i++) {

                try {
                    String part = parts[i];

                    // It might be appended with "RC1" or something, we only want the digits
                    int charToStop = part.length();
                    for(int j = 0; j < part.length(); j++) {
                        char c = part.charAt(j);
                        // Only the leading run of digits counts: in "5RC1" the scan stops at index
                        // 1, giving 5.
                        if(c < '0' || c > '9') {
                            charToStop = j;
                            break;
                        }
                    }

                    // A part with no leading digit gives an empty substring, parseInt throws, and
                    // the catch leaves that component 0.
                    components[i] = Integer.parseInt(part.substring(0, charToStop));
                } catch (Exception ignored) {
                    // Default to 0
                }
            }

            major = components[0];
            minor = components[1];
            revision = components[2];
            build = components[3];

            // The suffix is the text after the last '-', so "1.2.3-beta" gives "beta" while the
            // part "3-beta" still parses as revision 3.
            int suffixIdx = versionStr.lastIndexOf('-');
            if(suffixIdx > -1)
                suffix = versionStr.substring(suffixIdx + 1);
        }
    }

    public AppVersion(com.galdetix.comms.p tak) {
        // A null tak passes a null string and channel 2 to the main constructor.
        this(tak != null ? tak.b() : null, tak != null ? tak.c() : 2);
    }

    public static boolean isCompatible(com.galdetix.comms.p tak, AppVersion requiredAppVersion) {
        return tak != null && new AppVersion(tak).isAtLeast(requiredAppVersion);
    }

    public static AppVersion parse(String server) {
        return new AppVersion(DataSyncUtils.getPeerForServer(server));
    }

    public boolean isAtLeast(AppVersion other) {
        return compareTo(other) >= 0;
    }

    /**
     * Compare this version with another one
     * @param other Version to compare with
     * @return -1 if other is newer, 1 if other is older, 0 if same
     */
    public int compareTo(AppVersion other) {
        if(other == null)
            return 1;

        if(other == EMPTY)
            return -1;

        // Channel decides before any version number, so a channel-3 "1.0" outranks a channel-2
        // "9.9".
        if(this.channel > other.channel)
            return 1;

        if(this.channel < other.channel)
            return -1;

        if(this.major > other.major)
            return 1;

        if(this.major < other.major)
            return -1;

        if(this.minor > other.minor)
            return 1;

        if(this.minor < other.minor)
            return -1;

        if(this.revision > other.revision)
            return 1;

        if(this.revision < other.revision)
            return -1;

        return Integer.compare(this.build, other.build);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(major).append('.').append(minor)
           .append('.').append(revision).append('.')
           .append(build);
        if(suffix != null)
            str.append(suffix);
        return str.toString();
    }
}
