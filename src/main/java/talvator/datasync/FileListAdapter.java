/*
 * Backs a list view with its own copy of a file list, one row per file showing its name, an
 * optional icon and its formatted size, plus a delete button that is shown or hidden for all rows
 * at once. Rows are recycled through a holder kept in each view's tag. The same holder is tagged
 * on the delete button, so a click reads the row's current position back from it and passes that
 * position and file to every registered listener.
 */
package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Custom list view adapter for mission package contents
 */
public class FileListAdapter extends BaseAdapter implements View.OnClickListener {

    public interface OnFileActionListener {
        void onFileAction(int position, File file);
    }

    /**
     * Filled by copying the caller's collection, so later changes to that collection are not seen
     * until setFiles is called.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * A set, so adding the same listener twice still calls it once per click; the order listeners
     * are called in is not defined.
     */
    private final Set<OnFileActionListener> listeners = new HashSet<>();
    private boolean showDelete;

    public FileListAdapter(Collection<File> files, boolean showDelete) {
        this.files.addAll(files);
        this.showDelete = showDelete;
    }

    public void addListener(OnFileActionListener l) {
        listeners.add(l);
    }

    public void removeListener(OnFileActionListener l) {
        listeners.remove(l);
    }

    public void setShowDelete(boolean show) {
        // The redraw is skipped when the flag is unchanged, which avoids rebinding every visible
        // row for nothing.
        if (showDelete != show) {
            showDelete = show;
            notifyDataSetChanged();
        }
    }

    public void setFiles(Collection<File> files) {
        this.files.clear();
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {

        RowHolder holder = null;
        if (v != null && v.getTag() != null) {
            holder = (RowHolder) v.getTag();
        }

        // A view with no holder tag is not reused; a fresh row is inflated in its place.
        if (holder == null) {
            v = DataSyncUtils.inflateViewInGroup(
                    R.layout.datasync_mission_file_row, parent);
            holder = new RowHolder();
            holder.icon = v.findViewById(R.id.icon);
            holder.name = v.findViewById(R.id.name);
            holder.size = v.findViewById(R.id.file_size);
            holder.delete = v.findViewById(R.id.delete);
            holder.delete.setTag(holder);
            holder.delete.setOnClickListener(this);
            v.setTag(holder);
        }

        // Set on every bind because a recycled holder still carries the index of its previous row,
        // and the delete click reads this value.
        holder.position = i;
        // Icon and size are hidden first so a recycled row never keeps another file's values; they
        // reappear only when found for this file.
        holder.icon.setVisibility(View.GONE);
        holder.size.setVisibility(View.GONE);
        holder.delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        File file = (File) getItem(i);
        // Missing or non-file entries show only a placeholder name, while the delete button still
        // follows the flag.
        if (!FileSystemUtils.isFile(file)) {
            holder.name.setText(R.string.invalid_file);
            return v;
        }

        holder.name.setText(file.getName());
        ResourceFile.a info = ResourceFile.a(file.getAbsolutePath());
        if (info != null) {
            holder.icon.setImageBitmap(
                    com.galdetix.android.util.b.d(info.ab));
            holder.icon.setVisibility(View.VISIBLE);
        }

        holder.size.setText(DataSyncUtils.formatBytes(
                FileSystemUtils.getFileSize(file)));
        holder.size.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onClick(View v) {
        RowHolder holder = (RowHolder) v.getTag();
        // Guards against a stale position after the list shrank since the row was last bound, for
        // example a holder at position 5 when only 3 files remain.
        if (holder == null || holder.position < 0
                || holder.position >= getCount())
            return;
        File f = (File) getItem(holder.position);
        if (f == null)
            return;
        for (OnFileActionListener l : listeners)
            l.onFileAction(holder.position, f);
    }

    private static class RowHolder {
        int position;
        ImageView icon, delete;
        TextView name, size;
    }
}
