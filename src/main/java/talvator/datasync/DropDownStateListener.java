package talvator.datasync;

/**
 * Listener for the state of the drop-down a receiver shows
 */
public interface DropDownStateListener extends com.galdetix.android.dropdown.a.b {
}
