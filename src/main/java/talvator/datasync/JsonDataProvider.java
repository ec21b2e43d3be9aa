package talvator.datasync;

import com.galdetix.android.missionapi.model.json.JSONData;

public interface JsonDataProvider {

    /**
     * Get the JSON data for this object.
     */
    JSONData getData(boolean tr);
}
