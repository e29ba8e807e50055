package unnamed;

/**
 * Always shows the progress tracker. The file is opened inside the task, not on the calling
 * thread.
 */
public class SampleDecodeHandler implements SingleFileCallback {
   public final PatternEditorBase editor;
   public final int mode;
   public final LoadRequest request;
   public final SampleConsumer consumer;

   public SampleDecodeHandler(PatternEditorBase editor, int mode, LoadRequest request, SampleConsumer consumer) {
      this.editor = editor;
      this.mode = mode;
      this.request = request;
      this.consumer = consumer;
   }

   public void onPathChosen(String path) {
      this.editor.progressTracker.show(100);
      SampleProgressCallback progress = new SampleProgressCallback(this);
      SampleDecodeTask task = new SampleDecodeTask(this, path, progress);
      // The path is passed on as it arrives.
      Dispatcher.submit(3, task);
   }
}
