package talvator.datasync;

public interface FeedApi {
}
