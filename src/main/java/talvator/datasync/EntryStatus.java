package talvator.datasync;

/**
 * Common statuses used by {@link TimelineEntry}
 */
public enum EntryStatus {

    // New timeline entry
    NEW(ResourceIds.Strings.new_content,
            ResourceIds.Color2.new_content_text,
            ResourceIds.Color2.new_content_bg),

    // Entry waiting to download, but available
    AVAILABLE(ResourceIds.Strings.available,
            ResourceIds.Color2.error_text,
            ResourceIds.Color2.error_bg),

    // Entry missing data/resources
    MISSING(ResourceIds.Strings.missing,
            ResourceIds.Color2.missing_text,
            ResourceIds.Color2.missing_bg),

    // Server version is out of sync with local
    DESYNCED(ResourceIds.Strings.desynced,
            ResourceIds.Color2.desynced_text,
            ResourceIds.Color2.desynced_bg),

    // Entry is waiting for server connection
    OFFLINE(ResourceIds.Strings.offline,
            ResourceIds.Color2.desynced_text,
            ResourceIds.Color2.desynced_bg),

    // Normal server/local sync
    OK(0, 0, 0);

    /**
     * iconRes holds the first constructor argument, a string resource for the status name. OK uses
     * zero for all three fields, meaning no badge.
     */
    public final int iconRes, textColorRes, backgroundRes;

    /**
     * AVAILABLE reuses the error colors and OFFLINE reuses the desynced colors.
     */
    EntryStatus(int nameRes, int iconColor,
                int backgroundRes) {
        this.iconRes = nameRes;
        this.textColorRes = iconColor;
        this.backgroundRes = backgroundRes;
    }
}
