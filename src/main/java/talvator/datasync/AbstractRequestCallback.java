package talvator.datasync;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * Base listener class
 */
public abstract class AbstractRequestCallback implements
        RequestManager.c {
    @Override
    public void a(Request request, Bundle resultData) {
        onResult(request, resultData, 200);
    }

    @Override
    public void b(Request request, Bundle resultData) {
        onResult(request, resultData, 500);
    }

    @Override
    public void a(Request request, RequestManager.a error) {
        onResult(request, null, error.a());
    }

    @Override
    public void a(Request request) {
        onResult(request, null, 500);
    }

    /**
     * Get result data using status code to determine success/failure
     *
     * @param request    Attempted api request/response
     * @param resultData Result bundle (see {@link #a(Request, Bundle)},
     *                   {@link #b(Request, Bundle)}
     * @param statusCode Status code (200 is success)
     */
    public abstract void onResult(Request request, Bundle resultData,
                                  int statusCode);
}
