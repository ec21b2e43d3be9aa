/*
 * Covers a mission's password from the owner's and the joiner's side. The owner sets a password
 * through the details dialog, then clears it with an empty entry and a removal confirmation, and
 * the server's passwordProtected flag is checked each time. A joiner of a protected mission gets a
 * prompt. A wrong entry is refused and asked again, and the right one subscribes the device.
 */
package com.galdetix.android.datasync.members;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 24: a mission's password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** Types the password into the prompt with this title and presses Done. */
    private static String enter(HostSession.Session s, String title, String password)
            throws Exception {
        // The prompt is found by its title, so the helper serves both the set and the enter
        // prompts.
        find(Ui.dialog(title).getWindow().getDecorView(), EditText.class,
                R.id.mission_password).setText(password);
        // Returns the rendering after Done, so callers can check whether the prompt came back.
        return Ui.press(s, title);
    }

    private static void openPasswordPrompt(HostSession.Session s) throws Exception {
        click(s, R.id.mission_settings);
        // Needs the mission's timeline already open for the settings button to be found.
        find(Ui.dialog("Description").getWindow().getDecorView(), View.class,
                R.id.mission_password).performClick();
        s.settle();
    }

    @Test
    public void ownerSetsAndClearsThePassword() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            joinAsOwner(s, "Alpha");
            clickRow(s, "Alpha");
            openPasswordPrompt(s);
            // Setting the password is checked on the server, not on the screen.
            enter(s, "Set Password", "secret");
            assertTrue(mission("Alpha").getBoolean("passwordProtected"));

            // An empty password asks whether to remove it
            openPasswordPrompt(s);
            // An empty entry does not set an empty password; it leads to a removal confirmation.
            enter(s, "Set Password", "");
            Ui.press(s, "Remove the password from Alpha?");
            assertFalse(mission("Alpha").getBoolean("passwordProtected"));
        }
    }

    /** Joining a protected mission prompts; a wrong password is refused and asked again. */
    @Test
    public void joinPromptsForThePasswordAndAsksAgainWhenWrong() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // The password is set on the server by the creator, so this device first sees Bravo as
            // protected.
            Ui.api("PUT", "missions/Bravo/password?password=bravo-pw&creatorUid=host-example",
                    null);
            openMissions(s);
            String shown = clickRow(s, "Bravo");
            // The mission row is marked Password protected before joining.
            assertTrue(shown, shown.contains("  Bravo\n  ") && shown.contains("Password protected"));
            Ui.press(s, "Join");
            shown = enter(s, "Enter the password for Bravo", "wrong");
            assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
            // The password prompt is showing again after the refusal.
            assertTrue(shown, shown.contains("[dialog]\n  Enter the password for Bravo\n"));
            // The refused attempt left no subscription on the server.
            assertFalse(Ui.api("GET", "missions/Bravo/subscriptions", null).toString()
                    .contains(MapView.getDeviceUid()));

            enter(s, "Enter the password for Bravo", "bravo-pw");
            // Joining with the password gives the subscriber role.
            assertTrue(Ui.api("GET", "missions/Bravo/subscriptions", null).toString()
                    .contains("{\"clientUid\":\"" + MapView.getDeviceUid()
                            + "\",\"role\":{\"type\":\"SUBSCRIBER\"}}"));
        }
    }
}
