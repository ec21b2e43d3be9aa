package talvator.datasync;

public class FeedRecordAdapter extends DefaultTypeAdapter {
}
