// Stand-in for the host map application (not part of the plug-in): a spinner listing sorts by title.
package com.galdetix.android.hierarchy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SortSpinner extends Spinner {

    public SortSpinner(Context context) {
        super(context);
    }

    public SortSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class a extends BaseAdapter {

        private final Context context;
        private final List<d.b> sorts = new ArrayList<>();

        public a(Context context) {
            this.context = context;
        }

        public void a(List<? extends d.b> sorts) {
            this.sorts.clear();
            this.sorts.addAll(sorts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sorts.size();
        }

        @Override
        public Object getItem(int position) {
            return sorts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(context);
            tv.setText(sorts.get(position).b());
            return tv;
        }
    }
}
