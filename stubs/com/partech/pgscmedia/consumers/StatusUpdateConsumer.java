// Stand-in for the native video library (not available here): receives a stream's status.
package com.partech.pgscmedia.consumers;

public interface StatusUpdateConsumer {

    void mediaEOF();

    void mediaFatalError(String message);

    void mediaStreamExtentsUpdate(long start, long end);
}
