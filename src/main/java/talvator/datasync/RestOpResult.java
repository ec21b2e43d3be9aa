/*
 * Outcomes of starting a REST operation, each tied to the string resource id of its user-facing
 * message.
 */
package talvator.datasync;

public enum RestOpResult {
   InitiatedSuccess(AppResources.Strings.rest_op_initiated),
   NotConnectedError(AppResources.Strings.rest_op_not_connected),
   OpAlreadyRunningError(AppResources.Strings.rest_op_running),
   InvalidDataError(AppResources.Strings.rest_op_invalid);

   final int resId;

   private RestOpResult(int resid) {
      this.resId = resid;
   }

   public int getResId() {
      return this.resId;
   }
}
