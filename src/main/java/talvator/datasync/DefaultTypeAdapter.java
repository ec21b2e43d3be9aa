package talvator.datasync;

public class DefaultTypeAdapter {
}
