package talvator.datasync;

public class FeedChangeContent {
}
