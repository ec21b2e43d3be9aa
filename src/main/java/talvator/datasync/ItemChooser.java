/*
 * Shows a list dialog of ActionItem rows and reports the id of the tapped row to a listener. The
 * dialog and listener live in static fields, so only one chooser is open at a time: show dismisses
 * any open dialog first, and dismissing clears both fields. Each ActionItem builds its own row
 * view when constructed, and the adapter returns that view as is.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;

import java.util.List;

public class ItemChooser {

    public interface SelectionListener {
        void onItemSelected(int id);
    }

    private static SelectionListener listener;

    private static AlertDialog dialog;

    public static void dismiss() {
        if(dialog != null)
            dialog.dismiss();
    }

    public static void showList(SelectionListener listener, List<ActionItem> items) {
        show(listener, items.toArray(new ActionItem[0]));
    }

    /**
     * Any exception while building or showing the dialog is swallowed, and the call then returns
     * without reporting anything.
     */
    public static void show(SelectionListener listener, ActionItem ... items) {
        try {
            if (dialog != null)
                dialog.dismiss();

            Context context = DataSyncUtils.getAppContext();

            ListView lv = new ListView(context);
            lv.setAdapter(new ItemAdapter(items));

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(lv);
            dialog = builder.create();
            ItemChooser.listener = listener;
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ItemChooser.dialog = null;
                    ItemChooser.listener = null;
                }
            });
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses first, then reports the item's own id rather than the row id,
                    // which is always 0.
                    dismiss();
                    ActionItem item = (ActionItem) parent.getAdapter().getItem(position);
                    if (item != null && ItemChooser.listener != null)
                        ItemChooser.listener.onItemSelected(item.id);
                }
            });
        } catch (Exception ex) {
        }
    }

    private static class ItemAdapter extends BaseAdapter {
        private final ActionItem[] items;
        private ItemAdapter(ActionItem ... items) {
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.length;
        }
        @Override
        public Object getItem(int position) {
            return items[position];
        }
        @Override
        public long getItemId(int position) {
            // Click handling reads ActionItem.id through getItem instead of this value.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the item's prebuilt view on every call and ignores convertView.
            return items[position].rowView;

        }
    }
    public static class ActionItem {
        /**
         * Serves both as the value reported to SelectionListener and as the string resource id for
         * the row label.
         */
        private final int id;
        private final View rowView;

        public ActionItem(int id, int drawableId) {
            // Resolves the drawable through the plugin context.
            this(id, DataSyncUtils.pluginContext.getDrawable(drawableId));
        }

        public ActionItem(int id, Drawable drawable) {
            // Inflated once with no parent and reused by ItemAdapter for every display of this
            // item.
            rowView = DataSyncUtils.inflateViewInGroup(R.layout.datasync_action_row, null);
            TextView itemName = (TextView)rowView.findViewById(R.id.name);
            this.id = id;
            itemName.setText(DataSyncUtils.getLocalizedString(id));
            ImageView itemIcon = (ImageView)rowView.findViewById(R.id.icon);
            itemIcon.setImageDrawable(drawable);
        }
    }

}
