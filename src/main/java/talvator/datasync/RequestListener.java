package talvator.datasync;

/**
 * Notified when a feed index is added or removed.
 */
public interface RequestListener {
    void onFeedAdded(FeedIndex feed);

    void onFeedRemoved(FeedIndex feed);
}
