package unnamed;

public class SimpleSampleLoadHandler implements FileBrowserDialog.SingleFileCallback {
   public final int mode;
   public final ChannelBuffer buffer;
   public final int slot;
   public final PatternEditorBase editor;

   public SimpleSampleLoadHandler(PatternEditorBase editor, int mode, ChannelBuffer buffer, int slot) {
      this.editor = editor;
      this.mode = mode;
      this.buffer = buffer;
      this.slot = slot;
   }

   public void onFileSelected(String path) {
      SampleInfo sample;
      if (this.mode == 22) {
         sample = SampleValidator.openRaw(path);
      } else {
         sample = SampleUtil.open(path);
      }

      // The progress dialog and listener are used only for mode 5 with a file that SampleValidator
      // does not support.
      boolean showProgress = this.mode == 5 && !SampleValidator.isSupported(sample.file);
      if (showProgress) {
         this.editor.progressTracker.show(100);
      }

      SimpleSampleProgressCallback progress = new SimpleSampleProgressCallback(this);
      SimpleSampleSaveTask task = new SimpleSampleSaveTask(this, sample, showProgress, progress, path);
      ThreadPool.execute(task);
   }
}
