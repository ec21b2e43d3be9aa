/*
 * Shows a dialog for editing the hashtags of a ChangeData owner within a feed.
 * DataSyncUtils.canEdit is checked before the dialog is built and again when OK is pressed. On OK
 * the text is turned into one keyword object, which is queued to the server in a
 * PutFeedKeywordsRequest through the sync manager cast to PublishQueue. When the owner is
 * MapItemContent with a map item, the same object is also set on that item and the sync config is
 * updated for it.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import atak.core.fb;
import atak.core.fc;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hashtags.view.HashtagEditText;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.net.http.put.PutFeedKeywordsRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;

public class HashtagDialog {

    private final Feed feed;
    private final ChangeData owner;

    public HashtagDialog(Feed feed, ChangeData owner) {
        this.feed = feed;
        this.owner = owner;
    }

    public void showHashtagDialog() {
        // Without edit rights no dialog is built or shown.
        if (!DataSyncUtils.canEdit(feed, true))
            return;
        final View view = DataSyncUtils
                .inflateView(R.layout.hashtags_dialog);
        final HashtagEditText editText = view
                .findViewById(R.id.hashtags);
        editText.setMixedInput(true);
        final TextView hint = view.findViewById(R.id.hashtags_hint);

        String tags = owner.getHashtagsText();
        // Existing tags are prefilled only when non-empty, and the cursor is placed at the end so
        // typing appends.
        if (!FileSystemUtils.isEmpty(tags)) {
            editText.setText(tags);
            editText.setSelection(editText.length());
        }

        DialogBuilder b = new DialogBuilder();
        // With titles off the hint view is hidden, so the hint only ever appears in a titled
        // dialog.
        if (DataSyncUtils.useDialogTitles()) {
            b.setIcon(R.drawable.ic_hashtag);
            b.setTitle(R.string.set_hashtags);
        } else
            hint.setVisibility(View.GONE);
        b.setView(view);
        b.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Rechecked at click time, so if edit rights are lost while the dialog is
                        // open, no request is queued.
                        if (!DataSyncUtils.canEdit(feed, true))
                            return;
                        final fb kw = new fb(fc.a(
                                editText.getText().toString()));
                        ((PublishQueue) DataSyncUtils
                                .getSyncManager())
                                        .enqueue(new PutFeedKeywordsRequest(
                                                feed, owner,
                                                kw));
                        // Set on map
                        MapItem mi = (owner instanceof MapItemContent)
                                ? ((MapItemContent) owner).getMapItem()
                                : null;
                        // Owners that are not MapItemContent, or have no map item, only get the
                        // server request.
                        if (mi != null) {
                            mi.setHashtags(kw);
                            DataSyncUtils
                                    .getSyncConfig()
                                    .updateItem(
                                            feed,
                                            mi.getUID(),
                                            true);
                        }
                    }
                });
        // Cancel has no listener, so no request or map change happens.
        b.setNegativeButton(R.string.cancel, null);
        b.showWithEnterAction(editText);
    }
}
