package unnamed;

/**
 * Passes load progress from the worker thread to the editor's progress tracker.
 */
public class SampleLoadCallback implements ProgressListener {
   public final SampleLoadHandler owner;

   public SampleLoadCallback(SampleLoadHandler owner) {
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
