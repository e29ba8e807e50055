package unnamed;

/**
 * Passes decode progress during a capture save to the editor's progress tracker.
 */
public class SaveProgressCallback implements ProgressListener {
   public final CaptureSaveTask owner;

   public SaveProgressCallback(CaptureSaveTask owner) {
      this.owner = owner;
   }

   @Override
   public void onStep() {
      this.owner.editor.progressTracker.begin(1);
   }

   @Override
   public void onProgress(int progress) {
      this.owner.editor.progressTracker.update(progress);
   }
}
