// Stand-in for the host map application (not part of the plug-in): progress report of a file transfer.
package com.galdetix.android.http.rest;

public class a {

    private final int progress;

    public a(int progress) {
        this.progress = progress;
    }

    /** Progress in percent. */
    public int c() {
        return progress;
    }
}
