// Stand-in for the host map application (not part of the plug-in): dialog offering a list of icon and text buttons.
package com.galdetix.android.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class l {

    protected final MapView mapView;
    protected final Context context;
    private final List<Drawable> icons = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private Drawable icon;
    private DialogInterface.OnClickListener listener;

    /** context holds the resources of the icons and texts given by id. */
    public l(MapView mapView, Context context) {
        this.mapView = mapView;
        this.context = context;
    }

    /** Icon of the dialog title. */
    public void a(Drawable icon) {
        this.icon = icon;
    }

    /** Adds a button. */
    public void a(int iconId, int textId) {
        b(context.getDrawable(iconId), context.getString(textId));
    }

    public void b(Drawable icon, String text) {
        icons.add(icon);
        texts.add(text);
    }

    /** Gets the index of the pressed button; the cancel button gives a negative index. */
    public void a(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void a() {
        a(false);
    }

    public void a(boolean cancel) {
        show(null, null, cancel);
    }

    public void a(int titleId, boolean cancel) {
        show(context.getString(titleId), null, cancel);
    }

    public void a(int titleId, int messageId, boolean cancel) {
        show(context.getString(titleId), context.getString(messageId), cancel);
    }

    private void show(String title, String message, boolean cancel) {
        Context vc = mapView.getContext();
        LinearLayout layout = new LinearLayout(vc);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (message != null) {
            TextView msg = new TextView(vc);
            msg.setText(message);
            layout.addView(msg);
        }
        ListView list = new ListView(vc);
        list.setAdapter(new ArrayAdapter<String>(vc, android.R.layout.simple_list_item_1,
                texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                Drawable d = icons.get(position);
                if (d != null)
                    d.setBounds(0, 0, 64, 64);
                v.setCompoundDrawables(d, null, null, null);
                return v;
            }
        });
        layout.addView(list);
        AlertDialog.Builder b = new AlertDialog.Builder(vc).setTitle(title).setIcon(icon)
                .setView(layout);
        if (cancel)
            b.setNegativeButton(android.R.string.cancel, listener);
        final AlertDialog dialog = b.show();
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            if (listener != null)
                listener.onClick(dialog, position);
        });
    }
}
