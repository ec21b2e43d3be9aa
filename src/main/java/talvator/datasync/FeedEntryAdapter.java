package talvator.datasync;

public class FeedEntryAdapter extends DefaultTypeAdapter {
}
