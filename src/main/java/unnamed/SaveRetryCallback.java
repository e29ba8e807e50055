package unnamed;

/**
 * Deferred after a failed capture save; it redraws the sample helper.
 */
public class SaveRetryCallback implements Callback {
   public final CaptureSaveTask owner;

   public SaveRetryCallback(CaptureSaveTask owner) {
      this.owner = owner;
   }

   @Override
   public void invoke() {
      this.owner.editor.sequencer.redraw();
   }
}
