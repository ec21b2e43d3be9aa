/*
 * Registers the default adapter and four type-to-adapter pairings in the shared
 * TypeAdapterRegistry, and unregisterTypes removes the same set. The two lists must stay matched
 * so that unregistering undoes everything registering added.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;

public class JsonTypeRegistry {

    private static final TypeAdapterRegistry registry = TypeAdapterRegistry
            .getInstance();

    public static void registerTypes() {
        registry.register(DefaultTypeAdapter.class);
        registry.registerAdapter(Feed.class,
                FeedRecordAdapter.class);
        registry.registerAdapter(ChangeData.class,
                FeedEntryAdapter.class);
        registry.registerAdapter(ContentData.class,
                ContentDataAdapter.class);
        registry.registerAdapter(ExternalDataItem.class,
                FeedItem3Adapter.class);
    }

    public static void unregisterTypes() {
        registry.unregister(DefaultTypeAdapter.class);
        registry.unregisterAdapter(Feed.class,
                FeedRecordAdapter.class);
        registry.unregisterAdapter(ChangeData.class,
                FeedEntryAdapter.class);
        registry.unregisterAdapter(ContentData.class,
                ContentDataAdapter.class);
        registry.unregisterAdapter(ExternalDataItem.class,
                FeedItem3Adapter.class);
    }
}
