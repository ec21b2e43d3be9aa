package talvator.datasync;

public abstract class ChangeData {
}
