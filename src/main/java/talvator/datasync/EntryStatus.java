package talvator.datasync;

/**
 * Common statuses used by {@link TimelineEntry}
 */
public enum EntryStatus {

    // New timeline entry
    NEW(AppResources.Strings.new_content,
            AppResources.Color2.new_content_text,
            AppResources.Color2.new_content_bg),

    // Entry waiting to download, but available
    AVAILABLE(AppResources.Strings.available,
            AppResources.Color2.error_text,
            AppResources.Color2.error_bg),

    // Entry missing data/resources
    MISSING(AppResources.Strings.missing,
            AppResources.Color2.missing_text,
            AppResources.Color2.missing_bg),

    // Server version is out of sync with local
    DESYNCED(AppResources.Strings.desynced,
            AppResources.Color2.desynced_text,
            AppResources.Color2.desynced_bg),

    // Entry is waiting for server connection
    OFFLINE(AppResources.Strings.offline,
            AppResources.Color2.desynced_text,
            AppResources.Color2.desynced_bg),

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
