package talvator.datasync;

public class FeedItem3Adapter extends DefaultTypeAdapter {
}
