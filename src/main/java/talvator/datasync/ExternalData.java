package talvator.datasync;

public class ExternalData {
}
