// Stand-in for the host map application (not part of the plug-in): a widget icon (image per state; no renderer, so size/anchor/colour are not kept).
package com.galdetix.coremap.maps.assets;

import android.util.SparseArray;

public class Icon {

    private final SparseArray<String> uris;

    private Icon(SparseArray<String> uris) {
        this.uris = uris;
    }

    public String getImageUri(int state) {
        return uris.get(state);
    }

    public static class Builder {

        private final SparseArray<String> uris = new SparseArray<>();

        public Builder setAnchor(int x, int y) {
            return this;
        }

        public Builder setColor(int state, int color) {
            return this;
        }

        public Builder setSize(int width, int height) {
            return this;
        }

        public Builder setImageUri(int state, String uri) {
            uris.put(state, uri);
            return this;
        }

        public Icon build() {
            return new Icon(uris.clone());
        }
    }
}
