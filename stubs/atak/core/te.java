// Stand-in for the host map application (not part of the plug-in): catalog of 3D models (none are installed here).
package atak.core;

public class te {

    private static final te INSTANCE = new te();

    public static te a() {
        return INSTANCE;
    }

    /** @return the model of the category with the name, or null when not in the catalog */
    public tg a(String category, String name) {
        return null;
    }
}
