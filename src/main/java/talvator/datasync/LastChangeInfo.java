package talvator.datasync;

public interface LastChangeInfo {
}
