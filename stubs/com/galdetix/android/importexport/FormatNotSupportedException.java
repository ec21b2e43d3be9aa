// Stand-in for the host map application (not part of the plug-in): an export to an unsupported format.
package com.galdetix.android.importexport;

public class FormatNotSupportedException extends Exception {

    public FormatNotSupportedException(String message) {
        super(message);
    }
}
