// Stand-in for the host map application (not part of the plug-in): told when local content is added, removed or changed.
package com.galdetix.android.data;

public interface i {

    /** Content was added. */
    void a(h content);

    /** Content was removed. */
    void b(h content);

    /** Content changed. */
    void c(h content);
}
