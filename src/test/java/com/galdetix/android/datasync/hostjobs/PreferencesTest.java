/*
 * Tests the plug-in's settings reached from the host, and the startup warning about hidden
 * location. The first test goes from Alpha's settings dialog into the full preference page and
 * clicks the auto-accept row. It then removes the page and checks that a new invitation is
 * prompted instead of joined. The second test sets a shared preference before opening the session
 * so the warning shows at start. It answers the warning, then clears the preference again to check
 * that the warning returns.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 36: the plug-in's settings page, and the warning when this device's location is hidden. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void settingsPageChangesHowInvitationsAreHandled() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            join(s, "Alpha");
            clickRow(s, "Alpha");
            s.view.findViewById(R.id.mission_settings).performClick();
            s.settle();
            // full_settings leads from the mission dialog to the host's preference page.
            ShadowDialog.getLatestDialog().findViewById(R.id.full_settings).performClick();
            s.settle();

            // The host shows the plug-in's page; the user turns automatic acceptance off
            Activity host = (Activity) s.view.getContext();
            PreferenceFragment page = (PreferenceFragment) host.getFragmentManager()
                    .findFragmentById(android.R.id.content);
            ListView rows = page.getView().findViewById(android.R.id.list);
            ListAdapter adapter = page.getPreferenceScreen().getRootAdapter();
            // The rows are scanned by preference key, and the matching row is clicked once to turn
            // auto-accept off. If no row has the key, nothing is clicked and the invitation checks
            // below fail.
            for (int i = 0; i < adapter.getCount(); i++)
                if ("datasyncAutoAcceptInvite".equals(((Preference) adapter.getItem(i)).getKey()))
                    rows.performItemClick(adapter.getView(i, null, rows), i, i);
            // The page is removed once the setting is changed, so it stays out of the host's later
            // snapshots.
            host.getFragmentManager().beginTransaction().remove(page).commit();

            // Another client invites this device to Bravo as a subscriber.
            api("PUT", "missions/Bravo/invite?creatorUid=host-example",
                    "[{\"uid\":\"" + MapView.getDeviceUid() + "\",\"role\":\"SUBSCRIBER\"}]");
            String shown = s.settle();
            // With auto-accept off, the invitation is only asked about, and the server must not
            // list this device as subscribed.
            assertTrue(shown, shown.contains("[dialog]\n  Mission Invitation\n  Join Bravo?\n"));
            assertFalse(api("GET", "missions/Bravo/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
        }
    }

    @Test
    public void hiddenLocationIsWarnedAboutUntilShared() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
        // commit is used before the session opens, so the hidden state is already stored when the
        // plug-in starts and shows the warning.
        prefs.edit().putBoolean("dispatchLocationCotExternal", false).commit();
        try (HostSession.Session s = HostSession.open()) {
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            ((RadioGroup) warning.findViewById(R.id.choices)).check(R.id.publication_on_full);
            ((CheckBox) warning.findViewById(R.id.dont_show_again)).setChecked(true);
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            // Choosing full publication turns external location on and hidden off, and ticking the
            // box stores the hint flag as true.
            assertTrue(prefs.getBoolean("dispatchLocationCotExternal", false));
            assertFalse(prefs.getBoolean("dispatchLocationHidden", true));
            assertTrue(prefs.getBoolean("atak.hint.datasync-contact-warning", false));

            // Turning sharing off again brings the warning back
            prefs.edit().putBoolean("dispatchLocationCotExternal", false).commit();
            s.settle();
            assertTrue(ShadowDialog.getLatestDialog() != warning
                    && ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
