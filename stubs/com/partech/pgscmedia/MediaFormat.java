// Stand-in for the native video library (not available here): a media track's format.
package com.partech.pgscmedia;

public class MediaFormat {

    public int trackNum;
}
