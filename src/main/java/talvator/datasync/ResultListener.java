package talvator.datasync;

/**
 * Receives a named result together with its CoT feed change.
 */
public interface ResultListener {

    void onResult(String name, CotFeedChange feedChange);

}
