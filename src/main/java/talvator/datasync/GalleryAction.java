package talvator.datasync;

public enum GalleryAction { DELETE, EXPORT }
