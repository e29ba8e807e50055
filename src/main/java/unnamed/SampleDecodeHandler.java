package unnamed;

/**
 * Always shows the progress tracker. The file is opened inside the task, not on the calling
 * thread.
 */
public class SampleDecodeHandler implements FileBrowserDialog.SingleFileCallback {
   public final PatternEditorBase editor;
   public final int mode;
   public final PatternEditorBase.LoadRequest request;
   public final SampleConsumer consumer;

   public SampleDecodeHandler(PatternEditorBase editor, int mode, PatternEditorBase.LoadRequest request, SampleConsumer consumer) {
      this.editor = editor;
      this.mode = mode;
      this.request = request;
      this.consumer = consumer;
   }

   public void onFileSelected(String path) {
      this.editor.progressTracker.show(100);
      SampleProgressCallback progress = new SampleProgressCallback(this);
      SampleDecodeTask task = new SampleDecodeTask(this, path, progress);
      // The path is passed on as it arrives.
      ThreadPool.execute(task);
   }
}
