/*
 * Contract for list items that offer download actions, start a download, and give a time and a
 * sort key, with containers sorting before single items.
 */
package talvator.datasync;

import java.util.List;

/**
 * List item that offers download actions for its content.
 */
public interface DownloadActionProvider {

    List<CanDownloadAction> getDownloadActions();

    /** Starts the download or import of the content; true if started */
    boolean J();

    /** @return Time of the content */
    long k();

    /** @return Time of the content as text */
    String p();

    /** @return Sort key: containers (0) before single items (1) */
    int s();
}
