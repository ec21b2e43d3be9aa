package talvator.datasync;

import com.galdetix.android.missionapi.model.json.FeedEntry;
import com.galdetix.android.missionapi.model.json.FeedRecord;

/**
 * Adds and removes the plugin's JSON adapters in the shared registry. unregisterTypes removes
 * exactly what registerTypes adds, so the two lists must stay in step.
 */
public class JsonTypeRegistry {

    private static final TypeAdapterRegistry registry = TypeAdapterRegistry
            .getInstance();

    public static void registerTypes() {
        registry.register(DefaultTypeAdapter.class);
        registry.registerAdapter(FeedRecord.class,
                FeedRecordAdapter.class);
        registry.registerAdapter(FeedEntry.class,
                FeedEntryAdapter.class);
        registry.registerAdapter(ContentData.class,
                ContentDataAdapter.class);
        registry.registerAdapter(FeedItem3.class,
                FeedItem3Adapter.class);
    }

    public static void unregisterTypes() {
        registry.unregister(DefaultTypeAdapter.class);
        registry.unregisterAdapter(FeedRecord.class,
                FeedRecordAdapter.class);
        registry.unregisterAdapter(FeedEntry.class,
                FeedEntryAdapter.class);
        registry.unregisterAdapter(ContentData.class,
                ContentDataAdapter.class);
        registry.unregisterAdapter(FeedItem3.class,
                FeedItem3Adapter.class);
    }
}
