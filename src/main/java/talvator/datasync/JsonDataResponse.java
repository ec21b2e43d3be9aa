/*
 * Parses the response data into MissionSubscribers once at construction, leaving it null when
 * there is no response data.
 */
package talvator.datasync;

import android.os.Bundle;

public class JsonDataResponse extends ApiResponse {

    private final MissionSubscribers data;

    public JsonDataResponse(ApiRequest request, Bundle bundle, int status) {
        super(request, bundle, status);
        
        data = this.responseData != null ? new MissionSubscribers(this.responseData) : null;
    }
    
    @Override
    public boolean isSuccess() {
        // Success requires HTTP 200 plus parsed data that reports itself valid.
        return httpStatus == 200 && data != null && data.isValid();
    }
    
    public MissionSubscribers getData2() {
        return data;
    }
}
