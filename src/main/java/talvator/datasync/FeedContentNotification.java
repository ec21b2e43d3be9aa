package talvator.datasync;

public class FeedContentNotification extends CotFeedChange {
}
