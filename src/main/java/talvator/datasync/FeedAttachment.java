package talvator.datasync;

public class FeedAttachment {
}
