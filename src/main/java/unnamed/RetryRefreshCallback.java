package unnamed;

/**
 * Deferred after a failed refresh; it redraws the sample helper.
 */
public class RetryRefreshCallback implements Callback {
   public final RefreshTask owner;

   public RetryRefreshCallback(RefreshTask owner) {
      this.owner = owner;
   }

   @Override
   public void invoke() {
      this.owner.editor.sequencer.redraw();
   }
}
