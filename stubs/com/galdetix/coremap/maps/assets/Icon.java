// Stand-in for the host map application (not part of the plug-in): a widget icon (no renderer, so image, size, anchor and colour are not kept).
package com.galdetix.coremap.maps.assets;

public class Icon {

    private Icon() {
    }

    public static class Builder {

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
            return this;
        }

        public Icon build() {
            return new Icon();
        }
    }
}
