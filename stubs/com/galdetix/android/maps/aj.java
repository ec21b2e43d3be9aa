// Stand-in for the host map application (not part of the plug-in): holder of the map event listener type.
package com.galdetix.android.maps;

public final class aj {

    private aj() {
    }

    /** Map event listener; the dispatcher's events are all {@link ai}. */
    public interface a extends MapEventDispatcher.MapEventDispatchListener {

        void onMapEvent(ai event);

        @Override
        default void onMapEvent(MapEvent event) {
            onMapEvent((ai) event);
        }
    }
}
