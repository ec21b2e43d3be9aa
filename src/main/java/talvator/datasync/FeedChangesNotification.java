package talvator.datasync;

public class FeedChangesNotification extends CotFeedChange {
}
