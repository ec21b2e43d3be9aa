/*
 * Keeps named int values in four nested holder classes: Style, Strings, Color2 and Drawable2, each
 * field named after its entry. Every field is public static but not final, so the values are not
 * compile-time constants: they are read at run time, any code can reassign them, and they cannot
 * be used as switch case labels. The outer class and every holder have private constructors, so
 * none of them is ever instantiated and they serve only as namespaces.
 */
package talvator.datasync;

public final class AppResources {

    /**
     * Private, so the outer class is never instantiated from outside; the nested holders carry all
     * the values.
     */
    private AppResources() {
    }

    /**
     * Reassigning any of these fields changes the value every later reader sees, because each
     * field is shared static state rather than a per-object copy.
     */
    public static final class Style {
        public static int ATAKEditText = 2131427329;
        public static int ATAKAutoCompleteText = 2131427328;
        public static int ATAKSpinner = 2131427330;
        public static int ATAKSpinnerItem = 2131427331;
        public static int AppBaseTheme = 2131427332;
        public static int AppTheme = 2131427333;
        public static int singleLineAlphaNum = 2131427344;

        /**
         * Each holder also has a private constructor, so its fields are reached only through the
         * class name.
         */
        private Style() {
        }
    }

    /**
     * Names fall into groups: mn_failed_to_ entries for failed feed operations, mn_server_error_
     * entries, rest_op_ states, role_ entries and user_ activity entries, with a few standalone
     * ones such as app_name.
     */
    public static final class Strings {
        public static int add_content = 2131361793;
        public static int anonymous_user = 2131361807;
        public static int app_desc = 2131361808;
        public static int app_name = 2131361809;
        public static int available = 2131361816;
        public static int chat_message = 2131361836;
        public static int content_untitled = 2131361855;
        public static int create_mission = 2131361861;
        public static int custom_files = 2131361867;
        public static int delete_mission = 2131361889;
        /**
         * desynced, missing and new_content share their names with the _bg/_text color pairs in
         * Color2.
         */
        public static int desynced = 2131361895;
        public static int failed_to_import_file = 2131361965;
        public static int file_no_metadata = 2131361976;
        public static int file_not_exist = 2131361977;
        public static int file_not_supported = 2131361978;
        public static int import_cancelled = 2131362016;
        public static int invalid_change = 2131362035;
        public static int missing = 2131362089;
        public static int mission_group_default_label = 2131362133;
        public static int mn_error_find_mission = 2131362232;
        public static int mn_failed_to_change_role = 2131362243;
        public static int mn_failed_to_create_feed = 2131362244;
        public static int mn_failed_to_delete_feed = 2131362245;
        public static int mn_failed_to_dismiss_invitation = 2131362246;
        public static int mn_failed_to_get_attachments = 2131362247;
        public static int mn_failed_to_get_changes = 2131362248;
        public static int mn_failed_to_get_contacts = 2131362249;
        public static int mn_failed_to_get_feed = 2131362250;
        public static int mn_failed_to_get_feeds = 2131362251;
        public static int mn_failed_to_get_files = 2131362252;
        public static int mn_failed_to_get_groups = 2131362253;
        public static int mn_failed_to_get_invites = 2131362254;
        public static int mn_failed_to_get_items = 2131362255;
        public static int mn_failed_to_get_logs = 2131362256;
        public static int mn_failed_to_get_role = 2131362257;
        public static int mn_failed_to_get_users = 2131362258;
        public static int mn_failed_to_invite_users = 2131362259;
        public static int mn_failed_to_publish_content = 2131362261;
        public static int mn_failed_to_publish_data_package = 2131362262;
        public static int mn_failed_to_publish_external_data = 2131362263;
        public static int mn_failed_to_publish_file_metadata = 2131362264;
        public static int mn_failed_to_publish_hashtags = 2131362265;
        public static int mn_failed_to_publish_items = 2131362266;
        public static int mn_failed_to_publish_logs = 2131362267;
        public static int mn_failed_to_remove_external = 2131362268;
        public static int mn_failed_to_remove_files = 2131362269;
        public static int mn_failed_to_remove_items = 2131362270;
        public static int mn_failed_to_remove_logs = 2131362271;
        public static int mn_failed_to_set_feed_password = 2131362272;
        public static int mn_failed_to_subscribe = 2131362273;
        /**
         * mn_publish_hashtags_complete comes with a _msg companion, so the same event has two
         * entries.
         */
        public static int mn_publish_hashtags_complete = 2131362289;
        public static int mn_publish_hashtags_complete_msg = 2131362290;
        public static int mn_publishing_item_failed = 2131362306;
        /**
         * Four server error entries: not found (404), forbidden, internal and timeout.
         */
        public static int mn_server_error_404 = 2131362340;
        public static int mn_server_error_forbidden = 2131362341;
        public static int mn_server_error_internal = 2131362342;
        public static int mn_server_error_timeout = 2131362343;
        public static int mn_sync_error = 2131362354;
        public static int new_content = 2131362374;
        public static int offline = 2131362401;
        public static int remove_content = 2131362495;
        /**
         * The rest_op_ entries cover four request states: initiated, invalid, not connected and
         * running.
         */
        public static int rest_op_initiated = 2131362517;
        public static int rest_op_invalid = 2131362518;
        public static int rest_op_not_connected = 2131362519;
        public static int rest_op_running = 2131362520;
        /**
         * Each role has a name entry and a matching _desc entry; the five roles are lead, owner,
         * read only, removed and subscriber.
         */
        public static int role_lead = 2131362529;
        public static int role_lead_desc = 2131362530;
        public static int role_owner = 2131362532;
        public static int role_owner_desc = 2131362533;
        public static int role_read_only = 2131362534;
        public static int role_read_only_desc = 2131362535;
        public static int role_removed = 2131362537;
        public static int role_removed_desc = 2131362538;
        public static int role_subscriber = 2131362539;
        public static int role_subscriber_desc = 2131362540;
        /**
         * The user_ entries cover content actions (added, removed, updated) and mission actions
         * (created, deleted).
         */
        public static int user_added_content = 2131362678;
        public static int user_created_mission = 2131362680;
        public static int user_deleted_mission = 2131362681;
        public static int user_removed_content = 2131362697;
        public static int user_updated_content = 2131362698;

        private Strings() {
        }
    }

    /**
     * Several colors come in _bg/_text pairs: desynced, error, missing and new_content.
     */
    public static final class Color2 {
        public static int border_color = 2130903040;
        public static int darker_gray = 2130903041;
        public static int default_gray = 2130903042;
        public static int desynced_bg = 2130903043;
        public static int desynced_text = 2130903044;
        public static int dialog_background = 2130903045;
        public static int error_bg = 2130903046;
        public static int error_text = 2130903047;
        public static int heading_yellow = 2130903048;
        public static int holo_blue = 2130903049;
        public static int lighter_gray = 2130903050;
        public static int missing_bg = 2130903051;
        public static int missing_text = 2130903052;
        public static int new_content_bg = 2130903053;
        public static int new_content_text = 2130903054;
        public static int password_tint = 2130903055;
        public static int progress_bar_bg = 2130903056;
        public static int timeline_background = 2130903057;
        public static int white = 2130903061;

        private Color2() {}
    }

    /**
     * Icon entries, all named with an ic_ prefix.
     */
    public static final class Drawable2 {
        public static int ic_add = 2131034131;
        public static int ic_delete = 2131034138;
        public static int ic_details = 2131034139;
        public static int ic_external_data = 2131034144;
        public static int ic_unknown = 2131034181;
        public static int ic_video_alias = 2131034187;

        private Drawable2() {}
    }
}
