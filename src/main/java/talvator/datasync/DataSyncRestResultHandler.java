package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.android.datasync.plugin.R;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public abstract class DataSyncRestResultHandler {

    private final static String logTag = "DataSyncRestResultHandler";

    private final Map<Class<? extends ApiRequest>, Method> handlers = new HashMap<>();
    protected final HandlerContext manager;

    protected DataSyncRestResultHandler(HandlerContext feed) {
        this.manager = feed;
        // Runs in the base constructor, so handlers must be declared methods of the concrete
        // subclass; methods it inherits from an intermediate class are not found.
        this.registerHandlers();
    }

    private void registerHandlers() {
        // Find all methods that can handle client REST responses
        for (Method m : getClass().getDeclaredMethods()) {
            if (Modifier.isPrivate(m.getModifiers()))
                continue;

            Class<?>[] params = m.getParameterTypes();
            // A handler takes the request and response, plus an optional success flag as a third
            // parameter.
            if (params == null || params.length < 2 || params.length > 3)
                continue;

            // Parameters must be a request followed by a response
            if (!ApiRequest.class.isAssignableFrom(params[0])
                || !ApiResponse.class.isAssignableFrom(params[1]))
                continue;

            // Third argument (if applicable) must be the "successful" boolean flag
            if (params.length == 3 && !boolean.class.isAssignableFrom(params[2]))
                continue;

            // Keyed by the exact request class, so two methods for the same request leave only the
            // last one found, and subclasses of that request are not matched.
            handlers.put(params[0].asSubclass(ApiRequest.class), m);
        }

    }

    protected Feed findFeed(ApiRequest request, int errorPrompt) {
        return findFeedOrReport(request, DataSyncUtils.getLocalizedString(errorPrompt));
    }

    /**
     * Find the valid feed referenced by a request, reporting an error to the caller
     * when it cannot be found and an error message is given
     */
    protected Feed findFeedOrReport(ApiRequest request, String errorMsg) {
        String callerUid = request != null ? request.getFeedUID() : null;
        String feedName = request != null ? request.getFeedName() : null;

        // Both a feed UID and a feed name are needed; without them nothing is looked up and no
        // error is reported.
        if (FileSystemUtils.isEmpty(callerUid) || FileSystemUtils.isEmpty(feedName))
            return null;

        Feed feed = FeedRepository2.getInstance().getFeed(callerUid);
        if (feed != null && feed.isValid())
            return feed;

        // A null message makes the lookup silent, so callers can probe for a feed without
        // prompting the user.
        if (errorMsg != null)
            MessageSender.sendError(callerUid, errorMsg,
                    DataSyncUtils.getLocalizedString(R.string.mn_error_find_mission, feedName));
        return null;
    }

    boolean dispatch(ApiRequest request, ApiResponse response) {
        // Lookup uses the exact runtime class of the request, so a subclass with no handler of its
        // own goes unhandled.
        Method m = handlers.get(request.getClass());
        if (m == null)
            return false;
        try {
            if (m.getParameterTypes().length == 3) {
                // Handler receives the success flag
                m.invoke(this, request, response, response.isSuccess());
            } else if (response.isSuccess()) {
                // Handler only accepts successful responses
                m.invoke(this, request, response);
            } else
                return false;
        } catch (Exception e) {
            // Exceptions thrown inside a handler are logged and reported as unhandled instead of
            // being passed to the caller.
            Log.e(logTag, "Failed to invoke method: " + m, e);
            return false;
        }
        return true;
    }
}
