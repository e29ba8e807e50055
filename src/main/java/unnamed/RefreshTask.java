package unnamed;

/**
 * Clears the capture and redraws. On failure a redraw is deferred, and the done marker (500) is
 * scheduled either way.
 */
public class RefreshTask implements Runnable {
   public final PatternEditorBase editor;
   public final int action;

   public RefreshTask(PatternEditorBase editor, int action) {
      this.editor = editor;
      this.action = action;
   }

   @Override
   public void run() {
      try {
         this.editor.releaseSession();
         this.editor.sequencer.clearCapture();
         this.editor.sequencer.redraw();
      } catch (Exception e) {
         this.editor.releaseSession();
         this.editor.runDeferred(new RetryRefreshCallback(this));
         return;
      } finally {
         new Marker(500, 1, new RefreshDoneCallback(this), false);
      }

   }
}
