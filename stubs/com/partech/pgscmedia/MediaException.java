// Stand-in for the native video library (not available here): a media failure.
package com.partech.pgscmedia;

public class MediaException extends Exception {

    public MediaException(String message) {
        super(message);
    }
}
