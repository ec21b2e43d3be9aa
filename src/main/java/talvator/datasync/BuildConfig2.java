/*
 * Holds compile-time build constants: a debug flag, a package string, the build type, an empty
 * flavor, and numeric and dotted versions.
 */
package talvator.datasync;

public final class BuildConfig2 {
    public static final boolean DEBUG = true;
    public static final String PACKAGE = "me.dm7.barcodescanner.core";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1913;
    public static final String VERSION_NAME = "1.9.13";
}
