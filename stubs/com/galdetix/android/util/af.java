// Stand-in for the host map application (not part of the plug-in): notification icons.
package com.galdetix.android.util;

public class af {

    public enum a {
        c(android.R.drawable.stat_sys_download);

        private final int icon;

        a(int icon) {
            this.icon = icon;
        }

        public int a() {
            return icon;
        }
    }
}
