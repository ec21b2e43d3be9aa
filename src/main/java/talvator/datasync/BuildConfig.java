package talvator.datasync;

public final class BuildConfig {

  public static final boolean DEBUG = true;

  public static final String APPLICATION_ID = "me.dm7.barcodescanner.zxing";

  public static final String BUILD_TYPE = "debug";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 1913;

  public static final String VERSION_NAME = "1.9.13";

}
