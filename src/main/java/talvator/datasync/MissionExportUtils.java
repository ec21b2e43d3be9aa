/*
 * Exports a Feed and its parts to files and offers to send them. showExportOptions lets the user
 * pick a data package, a CSV log or the JSON config; each path checks the feed, writes files
 * through resolveExportFile, which places sanitized names inside getExportDirectory, then shows a
 * send dialog or saves a package. exportPackage reuses writeFeedJson and exportMissionLogCsv, then
 * adds downloaded map items, video aliases and files, records mission parameters and saves
 * asynchronously. Failures are logged and reported as toasts or null returns.
 */
package talvator.datasync;

import android.content.DialogInterface;

import atak.core.afr;
import atak.core.kf;
import atak.core.mv;
import atak.core.mx;
import atak.core.ue;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionpackage.MissionPackageMapComponent;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.android.missionpackage.file.NameValuePair;
import com.galdetix.android.missionpackage.file.task.MissionPackageBaseTask;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;

import gov.tak.api.video.ConnectionEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MissionExportUtils {

    private static final String TAG = "DataSyncExportUtils";

    private static final String CSV_SEPARATOR = ",";
    private static final String LINE_SEPARATOR = "\n";
    /**
     * Each data row writes category, timestamp, content, display name, latitude and longitude in
     * this order.
     */
    private static final String CSV_HEADER = "Category, DTG, Log, User, Latitude, Longitude";

    static public void showExportOptions(final Feed feed) {
        // A null feed is rejected before any dialog is built.
        if (feed == null) {
            Log.w(TAG, "Cannot share with no dashboard view");
            DataSyncUtils.showToastResource(R.string.failed_to_share_mission);
            return;
        }

        //show a dialog about sharing the mission
        DialogBuilder builder = new DialogBuilder();
        builder.setIcon(R.drawable.ic_export);
        builder.setTitle(R.string.export_mission_title);
        builder.setItems(R.array.mission_export_options,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is the position in R.array.mission_export_options, so
                        // reordering that array changes which export runs; any other index does
                        // nothing.
                        switch (which) {
                            case 0: // share the mission as a mission package
                                exportPackage(feed);
                                break;
                            case 1: // Export mission logs to a CSV file
                                exportLogs(feed);
                                break;
                            case 2: // Export mission config
                                exportConfig(feed);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.setNegativeButtonRes(R.string.cancel);
        builder.show();
    }

    /**
     * Export mission logs to a comma separated values file
     *
     * @param feed Tak mission instance
     */
    private static void exportLogs(final Feed feed) {
        // Null or invalid feeds are rejected before exportMissionLogCsv is called, since it reads
        // logs and changes from the feed.
        if (feed == null || !feed.isValid()) {
            Log.w(TAG, "Cannot export logs without mission");
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_logs);
            return;
        }

        final File export = exportMissionLogCsv(feed);
        // A failed CSV write ends the export here with a toast, so the send dialog is never shown
        // without a file.
        if (!FileSystemUtils.isFile(export)) {
            Log.w(TAG, "Cannot export logs to file");
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_logs);
            return;
        }

        DialogBuilder builder = new DialogBuilder();
        builder.setIcon(R.drawable.ic_export);
        builder.setTitle(R.string.export_mission_log);
        builder.setMessageFormat(R.string.exported_file, export);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sending is skipped silently when no MapView is available.
                MapView mapView = MapView.getMapView();
                if (mapView == null)
                    return;
                String type = DataSyncUtils.getLocalizedString(R.string.mission_log);
                // The package name joins the feed name, a space and the localized log type; for a
                // feed named Alpha it starts with "Alpha ".
                String guid = feed.getName() + " " + type;
                MissionPackageManifest mission = mv.a(guid, true,
                        false, null);
                new kf.b(mapView)
                        .a(mission).a(export, type).b();
            }
        });
        builder.setNegativeButtonRes(R.string.done);
        builder.show();
    }

    /**
     * Export mission logs to CSV
     *
     * @param feed Tak mission instance
     * @return the exported file
     */
    private static File exportMissionLogCsv(Feed feed) {
        // Combine App and Mission logs
        List<ContentData> logs = new ArrayList<>(feed.getLogs());
        // Change entries are turned into ContentData rows tagged MISSION_CHANGE_LOG, so the writer
        // below can label them apart from user logs.
        List<FeedChange> changeLogs = feed.getChanges();
        if (FileSystemUtils.isEmpty(changeLogs)) {
            Log.w(TAG, "Unable to load mission change log");
        } else {
            Log.d(TAG, "Adding mission change log count: " + changeLogs.size());
            for (FeedChange log : changeLogs) {
                // Each change becomes a new ContentData whose timestamp, content and author are
                // taken from the change's timestamp, title and creator uid.
                ContentData logData = Feed.q(feed);
                logData.setTypes(Collections.singletonList(
                        "MISSION_CHANGE_LOG"));
                logData.setTimestamp(log.getTimestamp());
                logData.content = log.getTitle();
                logData.author = log.getCreatorUid();
                logs.add(logData);
            }
        }

        // An empty list only shows a toast; the file is still written and then holds just the
        // header.
        if (FileSystemUtils.isEmpty(logs))
            DataSyncUtils.showToastResource(R.string.mission_no_logs_to_export);

        // Sort the logs newest to oldest
        Collections.sort(logs, new Comparator<ContentData>() {
            @Override
            public int compare(ContentData c1, ContentData c2) {
                // Entries with an empty p() sort after all others; two non-empty values compare in
                // reverse string order, so "9" comes before "1".
                String d1 = c1.p(), d2 = c2.p();
                if (FileSystemUtils.isEmpty(d1) || FileSystemUtils.isEmpty(d2))
                    return !FileSystemUtils.isEmpty(d1) ? -1 :
                            !FileSystemUtils.isEmpty(d2) ? 1 : 0;
                return d2.compareTo(d1);
            }
        });

        // Create the export file
        String logsCsv = DataSyncUtils.getLocalizedString(R.string.mission) + "Logs_";
        // The name is the localized mission word plus "Logs_", the feed name and ".csv";
        // FileWriter replaces any existing file of that name.
        File csvFile = resolveExportFile(logsCsv + feed.getName() + ".csv");
        Writer csvWriter = null;
        try {
            csvWriter = new FileWriter(csvFile);
            csvWriter.append(CSV_HEADER).append(LINE_SEPARATOR);
            for (ContentData log : logs) {
                // Null or invalid entries are skipped, so the file can hold fewer rows than the
                // list.
                if (log != null && log.isValid()) {
                    String trackType = DataSyncUtils.getLocalizedString(R.string.mission_user_log);
                    List<String> logTypes = log.getTypes();
                    // Rows tagged MISSION_CHANGE_LOG above get the mission log label; all others
                    // keep the user log label.
                    if (logTypes.contains("MISSION_CHANGE_LOG"))
                        trackType = DataSyncUtils.getLocalizedString(R.string.mission_log);
                    csvWriter.append(trackType).append(CSV_SEPARATOR);
                    csvWriter.append(log.p()).append(CSV_SEPARATOR);
                    csvWriter.append(log.getContent()).append(CSV_SEPARATOR);
                    // The User column holds the name resolved by ClientNames from the creator uid
                    // and this feed.
                    csvWriter.append(ClientNames.getDisplayName(log.getCreatorUid(), feed,
                            true)).append(CSV_SEPARATOR);
                    GeoPoint pt = GeoPoint.parseGeoPoint(
                            log.getLocation());
                    // When the location does not parse, two empty fields keep the row's columns
                    // aligned.
                    if (pt != null) {
                        csvWriter.append(String.valueOf(pt.getLatitude())).append(CSV_SEPARATOR);
                        csvWriter.append(String.valueOf(pt.getLongitude())).append(CSV_SEPARATOR);
                    } else
                        csvWriter.append(CSV_SEPARATOR).append(CSV_SEPARATOR);
                    csvWriter.append(LINE_SEPARATOR);
                } else
                    Log.d(TAG, "Skipping invalid log");
            }
        } catch (IOException e) {
            Log.w(TAG, "Error while exporting logs to CSV", e);
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_logs);
            // Returning null makes callers treat the export as failed; the finally block still
            // flushes and closes the writer.
            return null;
        } finally {
            // Flush and close are tried separately, so a flush failure does not stop the close.
            if (csvWriter != null) {
                try {
                    csvWriter.flush();
                } catch (IOException ioe) {
                    Log.w(TAG, "Error while closing CSV", ioe);
                }
                try {
                    csvWriter.close();
                } catch (IOException ioe) {
                    Log.w(TAG, "Error while closing CSV", ioe);
                }
            }
        }
        return csvFile;
    }

    /**
     * Export a map item to a data package
     *
     * @param mapItem Map item
     */
    static public File exportMapItem(am mapItem) {
        if (mapItem == null) {
            Log.w(TAG, "Failed to export null map item");
            return null;
        }

        Log.d(TAG, "export: " + mapItem);

        String uid = mapItem.getUID();
        // The file name is built from com.galdetix.android.util.b.a(mapItem), sanitized, then
        // stripped of every space.
        String name = FileSystemUtils.sanitizeFilename(
                com.galdetix.android.util.b.a(mapItem));
        name = name.replaceAll(" ", "");
        File exportDir = getExportDirectory();
        MissionPackageManifest missionPackage = new MissionPackageManifest(
                name, exportDir.getAbsolutePath());
        missionPackage.getConfiguration().setImportInstructions(true,
                true, null);
        missionPackage.addMapItem(uid);
        String path = missionPackage.getLastSavedPath();
        // An existing file at that path is only logged; the export is not stopped.
        if (FileSystemUtils.isFile(path))
            Log.w(TAG, "Overwriting export: " + path);

        Log.d(TAG, "export: " + mapItem + ", to: "
                + missionPackage.getLastSavedPath());

        mv.a(
                DataSyncUtils.getAppContext(),
                missionPackage, mx.class);

        // The returned File is built from the path read before mv.a ran.
        return new File(path);
    }

    /**
     * Export Configuration from a Created Mission
     *
     * @param feed Tak mission instance
     */
    private static void exportConfig(Feed feed) {
        // Null or invalid feeds are rejected before any JSON is written.
        if (feed == null || !feed.isValid()) {
            Log.w(TAG, "Cannot export config without mission");
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_config);
            return;
        }
        final File export = writeFeedJson(feed);
        if (!FileSystemUtils.isFile(export)) {
            Log.w(TAG, "Cannot export config to file");
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_config);
            return;
        }

        DialogBuilder builder = new DialogBuilder();
        builder.setIcon(R.drawable.ic_export);
        builder.setTitle(R.string.export_mission_config);
        builder.setMessageFormat(R.string.exported_file, export);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike exportLogs, this send uses DataSyncUtils.mapView directly and adds the
                // file without building a manifest first.
                new kf.b(DataSyncUtils.mapView)
                        .a(export, "Feed JSON")
                        .b();
            }
        });
        builder.setNegativeButtonRes(R.string.done);
        builder.show();


    }

    private static File writeFeedJson(Feed feed) {
        String json = feed.toJSON(false).F(4);
        // An empty serialization stops the export with a toast and a null result.
        if (FileSystemUtils.isEmpty(json)) {
            Log.w(TAG, "Failed to serialize Mission JSON: " + feed);
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_config);
            return null;
        }
        // The leading "{" is dropped and the object reopened with a type member first, so the
        // output begins with {, then "type": "JSON-DataSyncFeed", then the original members; this
        // relies on the JSON starting with "{".
        json = "{\n"
                + "    \"type\": \"JSON-DataSyncFeed\","
                + json.substring(1);
        // The name uses the feed's string form rather than getName(); resolveExportFile sanitizes
        // it.
        File export = resolveExportFile(DataSyncUtils.getLocalizedString(
                R.string.mission) + "_" + feed + ".json");
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(export));
            bw.write(json);
        } catch (IOException e) {
            Log.e(TAG, "Failed to export feed config", e);
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_config);
            return null;
        } finally {
            afr.a(bw);
        }
        return export;
    }

    /**
     * Export a file
     *
     * @param item File item
     * @return File instance
     */
    static public File exportFile(com.galdetix.android.missionapi.model.json.FileContent item) {
        // Export-restricted items are refused like null ones, returning null.
        if (item == null || item.isExportRestricted()) {
            Log.w(TAG, "failed to export");
            return null;
        }

        File localFile = item.getLocalFile();
        if (!FileSystemUtils.isFile(localFile)) {
            Log.w(TAG, "failed to export: " + item);
            return null;
        }

        // The export keeps the local file's name, so items with the same file name share one
        // export path; an existing file is only logged.
        File exportFile = resolveExportFile(localFile.getName());
        if (FileSystemUtils.isFile(exportFile))
            Log.w(TAG, "Overwriting export: " + exportFile.getAbsolutePath());

        try {
            // Copy failures return null without a toast; success shows the destination path.
            FileSystemUtils.copyFile(localFile, exportFile);
            Log.d(TAG, "export: " + item + ", to: " + exportFile.getAbsolutePath());
            DataSyncUtils.showToastResource(R.string.content_exported,
                    exportFile.getAbsolutePath());
            return exportFile;
        } catch (IOException ioe) {
            Log.w(TAG, "Failed to export: " + exportFile.getAbsolutePath(), ioe);
            return null;
        }
    }

    /**
     * Export mission package
     *
     * @param feed Tak mission instance
     */
    private static void exportPackage(Feed feed) {
        if (feed == null || !feed.isValid()) {
            Log.w(TAG, "Cannot export package without mission");
            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_to_package);
            return;
        }
        MissionPackageManifest manifest = mv.a(feed.getName());

        // Add mission feed JSON file
        File missionJson = writeFeedJson(feed);
        // Each part is optional: a failed JSON or CSV write is logged and the package is built
        // without it.
        if (FileSystemUtils.isFile(missionJson)) {
            manifest.addFile(missionJson, null);
        } else
            Log.w(TAG, "Failed to export manifest to data package");

        // Add CSV log
        File csvLog = exportMissionLogCsv(feed);
        if (FileSystemUtils.isFile(csvLog)) {
            manifest.addFile(csvLog, null);
        } else
            Log.w(TAG, "Failed to export logs to data package");

        List<com.galdetix.android.missionapi.model.json.MapItemContent> tools = feed.u();
        if (!FileSystemUtils.isEmpty(tools)) {
            for (com.galdetix.android.missionapi.model.json.MapItemContent tool : tools) {
                // Only downloaded map items are packaged; an item with a connection entry goes in
                // as its alias XML file, any other item by uid.
                if (tool == null || !tool.isDownloaded()) {
                    Log.w(TAG, "Cannot export to package missing: " + tool);
                    continue;
                }
                Log.d(TAG, "Exporting to package: " + tool);
                ConnectionEntry video = tool.getConnectionEntry();
                if (video != null) {
                    File dataSourceXML = exportVideoAlias(video);
                    if (FileSystemUtils.isFile(dataSourceXML))
                        manifest.addFile(dataSourceXML, null);
                } else {
                    manifest.addMapItem(tool.getUid());
                }
            }
        }

        List<com.galdetix.android.missionapi.model.json.FileContent> files = feed.getFiles();
        if (!FileSystemUtils.isEmpty(files)) {
            for (com.galdetix.android.missionapi.model.json.FileContent file : files) {
                // A file needs a non-empty path and a downloaded copy present on disk; the first
                // check runs before new File is built from that path.
                if (file == null || FileSystemUtils.isEmpty(file.getFilePath())) {
                    Log.w(TAG, "Cannot export to package missing: " + file);
                    continue;
                }
                File localFile = new File(file.getFilePath());
                if (!file.isDownloaded() || !FileSystemUtils.isFile(localFile)) {
                    Log.w(TAG, "Cannot export to package missing (2): " + file);
                    continue;
                }
                Log.d(TAG, "Exporting to package: " + file);
                manifest.addFile(localFile, null);
            }
        }

        // These parameters record the mission's uid, name, Y() value and server URL in the package
        // configuration.
        manifest.getConfiguration().setParameter(
                new NameValuePair("mission_uid", feed.getUid()));
        manifest.getConfiguration().setParameter(
                new NameValuePair("mission_name", feed.getName()));
        manifest.getConfiguration().setParameter(
                new NameValuePair("mission_lastsynctime",
                        String.valueOf(feed.Y())));
        manifest.getConfiguration().setParameter(
                new NameValuePair("mission_server",
                        feed.getServerUrl()));

        // Saving completes through a callback; the package is handed to mv.a only when the task
        // reports success and has a manifest.
        MissionPackageMapComponent.a().c().save(manifest,
                new MissionPackageBaseTask.Callback() {
                    @Override
                    public void onMissionPackageTaskComplete(
                            MissionPackageBaseTask task, boolean success) {
                        if (!success || task == null || task.getManifest() == null) {
                            DataSyncUtils.showToastResource(R.string.mission_failed_to_export_to_package);
                            return;
                        }
                        mv.a(
                                DataSyncUtils.getAppContext(),
                                task.getManifest(), null, null, true);
                    }
                });
    }

    /**
     * Export video alias to File
     *
     * @param alias Video alias
     * @return XML file
     */
    static public File exportVideoAlias(ConnectionEntry alias) {
        if (alias == null)
            return null;
        // The file name is alias.g() plus ".xml", sanitized by resolveExportFile.
        File dataSourceXML = resolveExportFile(alias.g() + ".xml");
        // A previous export is deleted first, so a later failure leaves no older file at that
        // path.
        if (dataSourceXML.exists()) {
            Log.w(TAG, "Overwriting video alias export " + dataSourceXML);
            FileSystemUtils.delete(dataSourceXML);
        }
        FileOutputStream foss = null;
        try {
            String xml = ue.d(alias, null);
            // Empty XML returns null before the output file is created.
            if (FileSystemUtils.isEmpty(xml)) {
                return null;
            }
            foss = new FileOutputStream(dataSourceXML);
            FileSystemUtils.write(foss, xml);
            return dataSourceXML;
        } catch (Exception e) {
            Log.e(TAG, "Failed to export video alias", e);
        } finally {
            if (foss != null) {
                try {
                    foss.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Resolve export file path
     *
     * @param name Export file name
     * @return Export file
     */
    static public File resolveExportFile(String name) {
        File exportDir = getExportDirectory();
        return new File(exportDir, FileSystemUtils.sanitizeWithSpacesAndSlashes(name));
    }

    /**
     * Get the export directory
     *
     * @return Export directory
     */
    static public File getExportDirectory() {

        File defaultDirectory = FileSystemUtils.getItem("export");
        File directory = defaultDirectory;
        // A non-empty datasyncExportDir preference overrides the default after sanitizing; if
        // sanitizing leaves it empty, the default is kept.
        String path = DataSyncPreferences.getString2("datasyncExportDir", null);
        if (!FileSystemUtils.isEmpty(path))
            path = FileSystemUtils.sanitizeWithSpacesAndSlashes(path);
        if (!FileSystemUtils.isEmpty(path))
            directory = new File(path);

        // Failing either to create the directory or to write to it falls back to the default
        // directory, which is returned without these checks.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.w(TAG, "Failed to make export directory: " + directory);
            return defaultDirectory;
        }

        if (!FileSystemUtils.canWrite(directory)) {
            Log.w(TAG, "Cannot write to export directory: " + directory);
            return defaultDirectory;
        }

        return directory;
    }
}
