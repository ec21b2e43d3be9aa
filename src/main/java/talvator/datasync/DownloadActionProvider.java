package talvator.datasync;

import java.util.List;

/**
 * List item that offers download actions for its content.
 */
public interface DownloadActionProvider {

    List<CanDownloadAction> getDownloadActions();
}
