/*
 * Sets up a feed's chat button. The button is hidden when the feed has no chat; otherwise it gets
 * a badge icon counting the unread messages of the feed's chat room, as reported by the plug-in's
 * receiver.
 */
package talvator.datasync;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Feed icons shown on buttons
 */
public class FeedIcons {

    /**
     * Show a feed's chat button, with the number of its unread messages (hidden when the feed
     * has no chat room)
     *
     * @param label Label of the button (may be null)
     */
    public static void bindIcon(Feed feed, TextView label, ImageButton button,
            BadgeDrawable icon) {
        int visibility = feed.hasChat() ? View.VISIBLE : View.GONE;
        button.setVisibility(visibility);
        // The label always follows the button's visibility.
        if (label != null)
            label.setVisibility(visibility);
        // Without a chat room, the icon and its count are left untouched.
        if (!feed.hasChat())
            return;
        DataSyncReceiver receiver = DataSyncUtils.getReceiver();
        // When no receiver is available, the badge shows zero.
        icon.setCount(receiver != null ? receiver.getUnreadCount(
                feed.getChatRoomJid()) : 0);
        button.setImageDrawable(icon);
    }
}
