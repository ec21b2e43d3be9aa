package talvator.datasync;

public interface Actionable {
}
