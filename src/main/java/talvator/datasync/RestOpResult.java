package talvator.datasync;

/**
 * Outcome of starting a REST operation, each value holding a string resource for display.
 */
public enum RestOpResult {
   InitiatedSuccess(Res.string.rest_op_initiated),
   NotConnectedError(Res.string.rest_op_not_connected),
   OpAlreadyRunningError(Res.string.rest_op_running),
   InvalidDataError(Res.string.rest_op_invalid);

   final int resId;

   private RestOpResult(int resid) {
      this.resId = resid;
   }

   public int getResId() {
      return this.resId;
   }
}
