package talvator.datasync;

public class HashtagNotification extends CotFeedChange {
}
