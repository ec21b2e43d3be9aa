package talvator.datasync;

public interface SummaryInfo {
}
