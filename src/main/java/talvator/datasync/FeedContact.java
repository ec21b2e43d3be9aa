/*
 * Wraps a Feed as a contact. The constructor passes the feed's name and uid to the superclass and
 * registers two objects through a. The first builds an android.resource URI for the chat menu
 * icon. isSendable needs the feed to be subscribed on the server and to hold permission 2.
 * Visibility is a local flag that setVisible changes.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Wrapper contact for Feeds
 */
public class FeedContact extends com.galdetix.android.contact.t
{
    private static final String TAG = "DataSyncFeedContact";

    private final Feed feed;
    private boolean visible;

    public FeedContact(Feed feed)
    {
        super(feed.getName(), feed.getUid());
        this.feed = feed;

        this.a(new com.galdetix.android.contact.w("com.galdetix.android.datasync.chatroom")
        {
            public String d()
            {
                return "android.resource://" + ((View) MapView.getMapView()).getContext()
                        .getPackageName() + "/" + com.galdetix.app.m.h.ic_menu_chat;
            }

        });

        this.a(new com.galdetix.android.contact.v("com.galdetix.android.datasync.SEND_TO_MISSION"));
    }

    public boolean isSendable()
    {
        return feed.isSubscribedOnServer() && feed.hasPermission(2);
    }

    public Drawable getIconDrawable()
    {
        return feed.getIcon();
    }

    public boolean isVisible()
    {
        return visible;
    }

    @Override
    public Integer k()
    {
        return null;
    }

    public String getListId()
    {
        return "DataSyncMissionsList";
    }

    /**
     * Returns true only when the flag actually changes, so a repeated call with the same value
     * returns false.
     */
    public boolean setVisible(boolean visible)
    {
        if (this.visible != visible) {
            this.visible = visible;
            return true;
        }
        return false;
    }
}
