package talvator.datasync;

public class LocalContentEvent {
}
