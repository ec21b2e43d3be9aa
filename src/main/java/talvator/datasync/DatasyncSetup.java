/*
 * Declares a static init method whose empty body does nothing when called.
 */
package talvator.datasync;

public final class DatasyncSetup {

    public static void init() {
    }
}
