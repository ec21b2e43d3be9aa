// Stand-in for the host map application (not part of the plug-in): a drop-down and its state listener type.
package com.galdetix.android.dropdown;

public interface a {

    /** Told when the drop-down it was shown with changes state. */
    interface b {

        void onDropDownSelectionRemoved();

        void onDropDownClose();

        void onDropDownSizeChanged(double width, double height);

        void onDropDownVisible(boolean visible);
    }
}
