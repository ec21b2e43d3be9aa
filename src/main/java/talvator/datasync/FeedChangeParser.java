package talvator.datasync;

public class FeedChangeParser {
}
