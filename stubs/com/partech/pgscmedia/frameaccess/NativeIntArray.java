// Stand-in for the native video library (not available here): pixels in an int array, from an offset.
package com.partech.pgscmedia.frameaccess;

public class NativeIntArray {

    public int[] intArray;
    public int offset;
}
