package talvator.datasync;

public interface TimeSortable {
}
