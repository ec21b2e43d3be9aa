package talvator.datasync;

public class ContentDataAdapter extends DefaultTypeAdapter {
}
