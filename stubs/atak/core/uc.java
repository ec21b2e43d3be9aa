// Stand-in for the host map application (not part of the plug-in): video file extensions.
package atak.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class uc {

    /** Lower-case extensions of video files */
    public static final Set<String> b = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("mp4", "mpg", "mpeg", "ts", "mov", "avi", "mkv", "m4v", "3gp", "wmv")));
}
