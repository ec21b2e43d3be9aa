/*
 * Binds an array of string pairs to list rows. The first string of each pair goes to the name view
 * and the second to the JID view, and recycled rows are reused through a view holder kept in the
 * row's tag.
 */
package talvator.datasync;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdetix.android.datasync.plugin.R;
import talvator.datasync.TakChatUtils.StringPair;

public class ContactAdapter extends ArrayAdapter<StringPair> {
    private final Context context;
    private final int layoutResId;
    /**
     * This is the same array handed to the superclass, and getView reads rows from it by position.
     */
    private StringPair[] items;

    public ContactAdapter(Context context, int textViewResourceId,
                          StringPair[] objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.context = context;
        this.items = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final View view;
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its two text
        // views are cached in a holder stored as the view's tag. Later reuse then skips
        // findViewById.
        if (convertView == null) {
            view = DataSyncUtils.inflateViewInGroup(layoutResId, parent);
            holder = new ViewHolder();
            holder.nameView = view
                    .findViewById(R.id.datasync_txtName);
            holder.jidView = view
                    .findViewById(R.id.datasync_txtJID);
            view.setTag(holder);
        } else {
            view = convertView;
            // Recycled rows come from earlier calls to this method, so their tag holds the
            // ViewHolder set above.
            holder = (ViewHolder) convertView.getTag();
        }

        StringPair data = items[position];
        holder.nameView.setText(data.getFirst());
        holder.jidView.setText(data.getSecond());

        return view;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView jidView;
    }
}
