// Stand-in for the host map application (not part of the plug-in): a map tool started by its identifier.
package com.galdetix.android.toolbar;

public class c {

    private final String identifier;

    c(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
