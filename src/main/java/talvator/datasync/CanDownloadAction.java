package talvator.datasync;

import atak.core.fd;

import com.galdetix.android.missionapi.interfaces.Unread;

import java.util.List;

/**
 * Item or group of items
 */
public interface CanDownloadAction extends fd {

    /**
     * Queue the download of the item's content
     * @return True if anything was queued
     */
    boolean download();

    /**
     * Get child sub-actions
     * @return List of sub-actions
     */
    List<CanDownloadAction> getChildren2();

    /**
     * Get number of children listed
     * @return Children size
     */
    int getChildCount2();

    /**
     * @return True if the item has unread content
     */
    default boolean hasUnread() {
        return this instanceof Unread && ((Unread) this).getUnreadCount() > 0;
    }

}
