package talvator.datasync;

public interface Listener {
}
