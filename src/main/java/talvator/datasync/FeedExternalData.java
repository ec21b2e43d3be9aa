package talvator.datasync;

public class FeedExternalData {
}
