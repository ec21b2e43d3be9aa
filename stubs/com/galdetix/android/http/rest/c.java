// Stand-in for the host map application (not part of the plug-in): request types of the host's own network operations.
package com.galdetix.android.http.rest;

public final class c {

    /** Client list. */
    public static final int d = 901;
    /** CoT history of a map item. */
    public static final int g = 902;
    /** Plain HTTP request (SimpleHttpRequest). */
    public static final int h = 903;

    private c() {
    }
}
