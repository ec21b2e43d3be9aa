/*
 * Allows a retry for every HTTP status except 404 Not Found.
 */
package talvator.datasync;

import android.os.Bundle;

public class RetryableRequest extends ApiResponse {

    public RetryableRequest(ApiRequest request, Bundle data, int code) {
        super(request, data, code);
    }

    @Override
    public boolean shouldRetry() {
        return this.httpStatus != 404;
    }
}
