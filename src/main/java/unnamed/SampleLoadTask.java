package unnamed;

public class SampleLoadTask implements Runnable {
   public final SampleLoadHandler owner;
   public final SampleInfo sample;
   public final boolean autoLoad;
   public final ProgressListener progressListener;
   public final String path;

   public SampleLoadTask(SampleLoadHandler owner, SampleInfo sample, boolean autoLoad, ProgressListener progressListener, String path) {
      this.owner = owner;
      this.sample = sample;
      this.autoLoad = autoLoad;
      this.progressListener = progressListener;
      this.path = path;
   }

   @Override
   public void run() {
      try {
         // The listener is passed only when autoLoad is set, which is the case where the handler
         // opened a progress dialog.
         this.owner.buffer.setSpecAndPush(this.sample, this.autoLoad ? this.progressListener : null);
         this.owner.editor.sequencer.selectSlot(this.owner.slot);
         this.owner.editor.sequencer.refreshSlots();
         PatternEditorBase.lastFileName = this.path;
         if (FileBrowserDialog.autoPreview) {
            this.owner.editor.sequencer.previewSlot(this.owner.slot, (byte)127, false);
         }

         this.owner.editor.sequencer.notifyLoaded();
         return;
      } catch (Exception e) {
         this.owner.editor.showError("Unable to load Sample \'" + this.path + "\'!", e);
         return;
      } finally {
         this.owner.editor.progressTracker.dismiss();
      }
   }
}
