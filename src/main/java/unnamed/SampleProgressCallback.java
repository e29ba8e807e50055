package unnamed;

/**
 * Passes decode progress from the worker thread to the editor's progress tracker.
 */
public class SampleProgressCallback implements ProgressListener {
   public final SampleDecodeHandler owner;

   public SampleProgressCallback(SampleDecodeHandler owner) {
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
