package talvator.datasync;

/**
 * Notified when a feed index is added or removed.
 */
public interface RequestListener {
    /** The requests are no longer pending (published, cancelled or replaced) */
    void onFeedAdded(FeedIndex feed);

    /** The requests are now pending */
    void onFeedRemoved(FeedIndex feed);
}
