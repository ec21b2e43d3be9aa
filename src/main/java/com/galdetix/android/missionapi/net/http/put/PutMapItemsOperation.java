/*
 * Publishes map items to a feed. Each item is turned into a CoT event, optionally tagged with the
 * hashes of its attachments, and then sent either as separate CoT messages or as one zipped data
 * package uploaded through PutDataPackageOperation. The package route is taken when there are more
 * than MAX_ITEMS events or when the longest event string reaches MAX_PROTOBUF_SIZE characters.
 * Attachment files gathered along the way are uploaded afterwards through PutFeedFilesOperation,
 * whichever route was taken.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.MimeTypes;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.AttachmentHashesHandler;
import talvator.datasync.TimeUtils;

import com.galdetix.android.data.ContentTypedItem;
import com.galdetix.android.data.DataItem;
import com.galdetix.android.data.DataItemManager;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.importexport.CotSerializer;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.HashedFile;
import com.galdetix.android.missionpackage.file.MissionPackageBuilder;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.android.util.AttachmentUtils;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PutMapItemsOperation extends ApiOperation {

    private static final String TAG = "PutMapItemsOperation";
    /**
     * A limit on the character length of a single event's string. Reaching it sends the whole
     * batch as a data package.
     */
    private static final int MAX_PROTOBUF_SIZE = 64000;
    /**
     * Up to this many events are sent directly, and six or more force the package route.
     */
    private static final int MAX_ITEMS = 5;

    @Override
    protected void execute(Context context, ApiRequest req, Bundle output)
            throws ClientException, ServerException {

        PutMapItemsRequest r = (PutMapItemsRequest) req;

        Feed feed = r.getFeed();
        List<MapItem> items = r.getMapItems();
        boolean inc_atts = r.includeAttachments();

        List<HashedFile> atts = new ArrayList<>();
        List<CotEventString> strings = new ArrayList<>();
        // Tracks the longest event string, not the total. For example, events of 10,000, 70,000
        // and 500 characters give 70,000, which is over 64,000, so a package is built.
        int size = 0;
        for (MapItem item : items) {
            CotEvent event = CotSerializer.toCotEvent(item);
            // Items that fail to serialize are logged and dropped, so strings can end up shorter
            // than items.
            if (event == null) {
                Log.e(TAG, "Failed to serialize item to CoT: " + item);
                continue;
            }

            // Catalog map item attachments
            if (inc_atts) {
                List<File> files = AttachmentUtils.getAttachments(
                        item.getUID());
                List<String> hashes = new ArrayList<>(files.size());
                for (File f : files) {
                    HashedFile t = getResourceFile(f);
                    hashes.add(t.getHash());
                    atts.add(t);
                }
                // This must come before the CotEventString below, because that object captures
                // event.toString() when it is built. Hashes added later would not be in the sent
                // text.
                AttachmentHashesHandler.addHashDetail(event, hashes);
            }

            CotEventString cotEventString = new CotEventString(event);
            size = Math.max(size, cotEventString.str.length());
            strings.add(cotEventString);
        }

        // For example, five events each under 64,000 characters are sent directly, while six
        // events, or one event of exactly 64,000 characters, go through the package.
        if (strings.size() > MAX_ITEMS || size >= MAX_PROTOBUF_SIZE) {
            MissionPackageManifest manifest = createItemsPackage(strings);
            PutDataPackageRequest r2 = new PutDataPackageRequest(feed,
                    manifest);
            new PutDataPackageOperation().publish(r2, manifest.getPath(),
                    output);
            // The temporary zip is removed once publish returns.
            FileSystemUtils.delete(manifest.getPath());
        } else {
            for (CotEventString string : strings) {
                CommsMapComponent.getInstance().sendCot(r.getServerConnectString(), feed.getUid(),
                        string.event);
            }
        }

        // Attachments are uploaded after the items in both routes, using the original request.
        if (inc_atts) {
            for (HashedFile hf : atts) {
                PutFeedFilesOperation.publish(context, req, hf.getFile());
            }
        }
    }

    /**
     * Pairs an attachment file with its MIME type and with its content type. The content type
     * comes from the data item manager only when it returns a ContentTypedItem, and stays null
     * otherwise.
     */
    private HashedFile getResourceFile(File f) {
        DataItem item = DataItemManager.getInstance().getDataItem(f);
        String contentType = null;
        if (item instanceof ContentTypedItem)
            contentType = ((ContentTypedItem) item).getContentType();
        String mimeType = MimeTypes.getMimeType(f);
        ResourceFile r = new ResourceFile(f.getAbsolutePath(), contentType);
        return new HashedFile(mimeType, r);
    }

    /**
     * Writes a zip into the "tmp" directory. It holds a manifest listing every event UID, followed
     * by one entry per event at uid/uid.cot containing its UTF-8 text. The file name joins the
     * current time and a random UUID, sanitized for the filesystem.
     */
    private MissionPackageManifest createItemsPackage(
            List<CotEventString> items) {
        String uuid = UUID.randomUUID().toString();
        String fileHash = TimeUtils.getCurrentTime() + "_" + uuid;
        fileHash = FileSystemUtils.sanitizeWithSpacesAndSlashes(fileHash);
        MissionPackageManifest manifest = new MissionPackageManifest(
                fileHash, uuid, FileSystemUtils.getItem("tmp")
                .getAbsolutePath());

        // Run through items and add them to the manifest
        for (CotEventString s : items)
            manifest.addMapItem(s.uid);

        FileOutputStream output = null;
        ZipOutputStream zipOutStream = null;
        try {
            // Any exception while writing is only logged, and the manifest is returned either way.
            output = new FileOutputStream(manifest.getPath());
            zipOutStream = new ZipOutputStream(new BufferedOutputStream(
                    output));

            // Add the manifest
            MissionPackageBuilder.AddManifest(zipOutStream, manifest);

            for (CotEventString s : items) {
                zipOutStream.putNextEntry(
                        new ZipEntry(s.uid + "/" + s.uid + ".cot"));
                byte[] bytes = s.str.getBytes(
                        FileSystemUtils.UTF8_CHARSET);
                zipOutStream.write(bytes, 0, bytes.length);
                zipOutStream.closeEntry();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to create Data Package: " + manifest.getPath(),
                    ex);
        } finally {
            // Closing the zip stream also closes the buffered and file streams it wraps, so the
            // file stream is closed directly only when the zip stream was never created.
            if (zipOutStream != null) {
                try {
                    zipOutStream.close();
                } catch (Exception ignore) {
                }
            } else if (output != null) {
                try {
                    output.close();
                } catch (Exception ignore) {
                }
            }
        }

        return manifest;
    }

    /**
     * Fixes an event's string and UID once, so the size check and the zip entries use the same
     * text.
     */
    private static class CotEventString {
        final CotEvent event;
        final String str;
        final String uid;

        CotEventString(CotEvent event) {
            this.event = event;
            str = event.toString();
            uid = event.getUID();
        }
    }
}
