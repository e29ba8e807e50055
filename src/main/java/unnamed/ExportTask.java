package unnamed;

import android.os.Handler;

public class ExportTask implements Runnable {
   public final boolean optionB;
   public final boolean optionC;
   public final PatternEditorBase editor;
   public final RecordingContext.ExportSettings settings;
   public final int[] leftIndices;
   public final int[] rightIndices;
   public final boolean optionF;
   public final int position;
   public final int mode;
   public final int extra;
   public final Handler handler;

   public ExportTask(PatternEditorBase editor, RecordingContext.ExportSettings settings, boolean optionB, boolean optionC, int[] leftIndices, int[] rightIndices, boolean optionF, int position, int mode, int extra, Handler handler) {
      this.editor = editor;
      this.settings = settings;
      this.optionB = optionB;
      this.optionC = optionC;
      this.leftIndices = leftIndices;
      this.rightIndices = rightIndices;
      this.optionF = optionF;
      this.position = position;
      this.mode = mode;
      this.extra = extra;
      this.handler = handler;
   }

   @Override
   public void run() {
      // This return comes before the try, so the finally block is skipped: no ExportDoneCallback
      // is set up, and the lock held by the other run is left alone.
      if (!PatternEditorBase.tryLockOperation()) {
         return;
      }

      try {
         BaseEditorActivity.exporting = true;
         this.editor.sequencer.export(this.settings, this.optionB, this.optionC, this.leftIndices, this.rightIndices, this.optionF, this.position);
         BaseEditorActivity.exporting = false;
         if (this.optionC) {
            this.editor.refreshView();
         } else {
            this.editor.refreshView();
         }
      } catch (Exception e) {
         // Type 9 for optionC and 8 otherwise is passed to FileNameUtils to describe the failed
         // export.
         int type = this.optionC ? 9 : 8;
         this.editor.showError("Unable to export " + FileNameUtils.describe(this.settings.name, type, this.optionB, this.optionC, this.leftIndices, this.rightIndices) + "\'!", e);
         return;
      } finally {
         new Marker(600, 1, new ExportDoneCallback(this), false);
         BaseEditorActivity.exporting = false;
         PatternEditorBase.unlockOperation();
      }

   }
}
