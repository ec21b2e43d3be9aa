/*
 * Helpers shared by the members tests. dialog picks the newest showing dialog that contains a
 * text, and press clicks one of its buttons and returns the settled rendering. dropDown trims a
 * rendering to the part before any dialog, and api returns just the data member of a server
 * answer.
 */
package com.galdetix.android.datasync.members;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.example.JobSteps;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The members tests' own steps: dialogs found by their texts, the server's answers' data. */
final class Ui {

    private Ui() {
    }

    /** What the drop-down shows, without the dialogs. */
    static String dropDown(String shown) {
        // Cuts the text at the first [dialog] marker; with no marker, the text is returned whole.
        int dialog = shown.indexOf("[dialog]");
        return dialog < 0 ? shown : shown.substring(0, dialog);
    }

    /** The showing dialog holding this text (the latest such). */
    static AlertDialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and skips those no longer showing, so the
        // most recent match wins when older dialogs hold the same text.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()
                    && JobSteps.text(shown.get(i).getWindow().getDecorView(), text) != null)
                return (AlertDialog) shown.get(i);
        // Fails the test instead of returning null, so callers can chain calls on the result.
        throw new AssertionError("No dialog showing " + text);
    }

    /** Clicks a button of the showing dialog that holds this text. */
    static String press(HostSession.Session s, String text, int button)
            throws InterruptedException {
        dialog(text).getButton(button).performClick();
        // Settling after the click lets the dialog's handlers run before the caller checks
        // anything.
        return s.settle();
    }

    static String press(HostSession.Session s, String text) throws InterruptedException {
        // The positive button is the default, used when a caller gives none.
        return press(s, text, DialogInterface.BUTTON_POSITIVE);
    }

    /** Calls the server's API as another client would; returns the answer's "data". */
    static Object api(String method, String path, String body) throws Exception {
        String text = JobSteps.api(method, path, body);
        // An empty answer gives null. Otherwise the data member is returned, or null when it is
        // absent, as opt does.
        return text.isEmpty() ? null : new JSONObject(text).opt("data");
    }
}
