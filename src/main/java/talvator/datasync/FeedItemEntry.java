package talvator.datasync;

public class FeedItemEntry {
}
