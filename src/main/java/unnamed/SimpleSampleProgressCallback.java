package unnamed;

/**
 * Passes replace progress from the worker thread to the editor's progress tracker.
 */
public class SimpleSampleProgressCallback implements ProgressListener {
   public final SimpleSampleLoadHandler owner;

   public SimpleSampleProgressCallback(SimpleSampleLoadHandler owner) {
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
