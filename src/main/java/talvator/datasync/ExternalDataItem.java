package talvator.datasync;

public class ExternalDataItem extends ChangeData {
}
