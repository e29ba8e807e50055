package unnamed;

/**
 * Replaces the buffer's sample with the one the handler opened, on a dispatcher thread.
 */
public class SimpleSampleSaveTask implements Runnable {
   public final SimpleSampleLoadHandler owner;
   public final SampleInfo sample;
   public final boolean autoLoad;
   public final ProgressListener progressListener;
   public final String path;

   public SimpleSampleSaveTask(SimpleSampleLoadHandler owner, SampleInfo sample, boolean autoLoad, ProgressListener progressListener, String path) {
      this.owner = owner;
      this.sample = sample;
      this.autoLoad = autoLoad;
      this.progressListener = progressListener;
      this.path = path;
   }

   @Override
   public void run() {
      try {
         // A progress listener is passed only if the handler showed the tracker.
         this.owner.buffer.previewSpec(this.sample, this.autoLoad ? this.progressListener : null);
         // No slot selection or refresh happens here; only the optional preview.
         if (FileBrowserDialog.autoPreview) {
            this.owner.editor.sequencer.previewSlot(this.owner.slot, (byte)127, false);
            return;
         }
      } catch (Exception e) {
         this.owner.editor.showError("Unable to load Sample \'" + this.path + "\'!", e);
         return;
      } finally {
         // The tracker is closed on every path, whether or not it was shown.
         this.owner.editor.progressTracker.dismiss();
      }

   }
}
