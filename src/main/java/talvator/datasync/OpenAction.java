package talvator.datasync;

public interface OpenAction {
}
