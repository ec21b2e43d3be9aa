package talvator.datasync;

public class FeedInvite {
}
