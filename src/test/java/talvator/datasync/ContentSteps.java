package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.click;
import static com.galdetix.android.datasync.example.JobSteps.list;
import static com.galdetix.android.datasync.example.JobSteps.mission;
import static com.galdetix.android.datasync.example.JobSteps.press;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.example.JobSteps;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The content tests' own steps: join Alpha, place and tap markers, the server's contents. */
final class ContentSteps {

    private ContentSteps() {
    }

    /** Starts the plug-in, joins Alpha from the missions list and opens its dashboard. */
    static HostSession.Session joined() throws Exception {
        return join(HostSession.open());
    }

    static HostSession.Session join(HostSession.Session s) throws Exception {
        try {
            JobSteps.join(s, "Alpha");
            return s;
        } catch (Exception | Error e) {
            s.close();
            throw e;
        }
    }

    /** Opens the first row of the list the dashboard button opens, and confirms the download. */
    static void download(HostSession.Session s, int listButton) throws Exception {
        click(s, listButton);
        ListView rows = list(s.view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        s.settle();
        press(s, DialogInterface.BUTTON_POSITIVE);
    }

    /** Places a marker on the map. */
    static ar marker(HostSession.Session s, String uid) {
        ar m = new ar(uid, "a-f-G");
        m.setTitle("Marker " + uid);
        m.a(GeoPointMetaData.wrap(new GeoPoint(38.9, -77.0)));
        s.view.getRootGroup().addItem(m);
        return m;
    }

    /** The user taps the item on the map. */
    static String tap(HostSession.Session s, ar item) throws InterruptedException {
        s.view.getMapEventDispatcher().dispatch(new ai("item_click", item, new Bundle()));
        return s.settle();
    }

    /** What the server holds in the mission: the uids of its items and names of its files, sorted. */
    static List<String> contents(String mission) throws Exception {
        JSONArray arr = mission(mission).getJSONArray("contents");
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++)
            ret.add(arr.getJSONObject(i).optString("name", arr.getJSONObject(i).getString("uid")));
        java.util.Collections.sort(ret);
        return ret;
    }
}
