package talvator.datasync;

public interface FeedListEntry {
}
