/*
 * Device-side helpers for the media tests. They fake a camera app and a picker app by registering
 * resolvers with Robolectric's package manager, and then answer whatever the plug-in launches by
 * delivering results to the map activity. They also toggle the host's server connection and join a
 * mission with its contents downloaded. Each install must precede the click that launches the app,
 * and each shoot or pick must follow that launch, one answer per launch.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;

import com.galdetix.android.datasync.example.HostSession;

/** The media tests' own steps: the device's camera, picker app and network. */
final class MediaUi {

    /** Two more 1x1 PNGs: pictures the camera takes or the user picks */
    static final byte[] SHOT1 = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAA"
            + "AABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"),
            SHOT2 = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1Pe"
                    + "AAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

    private MediaUi() {
    }

    /** Idles until what the plug-in shows contains the text (at most about 30 s); returns it. */
    static String await(HostSession.Session s, String text) throws Exception {
        // until keeps settling until the text appears; a fresh settle then returns what is shown
        // at that moment.
        until(s, () -> s.settle().contains(text));
        return s.settle();
    }

    /** The host's network settings: the server enabled or not. */
    static void serverEnabled(HostSession.Session s, boolean enabled) throws Exception {
        // Only the first entry of the returned array is switched. The settle afterwards runs the
        // work the change posts, so later steps see the server's new state.
        com.galdetix.comms.p server = com.galdetix.comms.q.a().e()[0];
        server.b(enabled);
        com.galdetix.comms.CommsMapComponent.c().d().c(server.a(), server.p());
        s.settle();
    }

    /**
     * The device's camera: an app answers the capture intent; shoot() writes the picture where
     * the intent asks and returns the result to the map activity.
     */
    static void cameraInstalled(HostSession.Session s) {
        // Registering this ResolveInfo for ACTION_IMAGE_CAPTURE makes the shadow package manager
        // report an app for that intent, so the plug-in can launch it.
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "camera";
        ri.activityInfo.name = "camera.Capture";
        org.robolectric.Shadows.shadowOf(s.view.getContext().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE), ri);
    }

    /** The device's picker app: answers content requests of this type. */
    static void pickerInstalled(HostSession.Session s, String type) {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "picker";
        ri.activityInfo.name = "picker.Pick";
        // Registered for a GET_CONTENT intent of the given type in the openable category; the type
        // passed must be the one the plug-in asks for.
        org.robolectric.Shadows.shadowOf(s.view.getContext().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(
                        android.content.Intent.ACTION_GET_CONTENT).setType(type)
                        .addCategory(android.content.Intent.CATEGORY_OPENABLE), ri);
    }

    /** The user picks this file in the picker app. */
    static void pick(HostSession.Session s, java.io.File file) throws Exception {
        android.app.Activity a = (android.app.Activity) s.view.getContext();
        // Takes the oldest start-for-result not yet answered; without a preceding launch this is
        // null and the next line fails.
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the file's Uri as data, as if the picker returned it.
        org.robolectric.Shadows.shadowOf(a).receiveResult(started.intent,
                android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        s.settle();
    }

    /**
     * Answers the camera launch: it writes the bytes to the EXTRA_OUTPUT path the intent carries,
     * then returns RESULT_OK with no data, because the picture is already where the plug-in asked
     * for it.
     */
    static void shoot(HostSession.Session s, byte[] picture) throws Exception {
        android.app.Activity a = (android.app.Activity) s.view.getContext();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        android.net.Uri out = started.intent.getParcelableExtra(
                android.provider.MediaStore.EXTRA_OUTPUT);
        // getPath is used directly, so the output Uri must be a file path.
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), picture);
        org.robolectric.Shadows.shadowOf(a).receiveResult(started.intent,
                android.app.Activity.RESULT_OK, null);
        s.settle();
    }

    /** Joins the mission and downloads its contents (dashboard Sync, Download All). */
    static void joinAndSync(HostSession.Session s, String mission) throws Exception {
        join(s, mission);
        // After downloading everything, going back leaves the dashboard, so callers start from the
        // mission's page again.
        downloadAll(s);
        com.galdetix.android.dropdown.DropDownManager.a().back();
        s.settle();
    }
}
