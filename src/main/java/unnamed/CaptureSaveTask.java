package unnamed;

import android.content.res.Resources;

public class CaptureSaveTask implements Runnable {
   public final boolean skipSave;
   public final RecordingContext.ExportSettings info;
   public final int resultCode;
   public final Resources resources;
   public final PatternEditorBase editor;

   public CaptureSaveTask(PatternEditorBase editor, boolean skipSave, RecordingContext.ExportSettings info, int resultCode, Resources resources) {
      this.editor = editor;
      this.skipSave = skipSave;
      this.info = info;
      this.resultCode = resultCode;
      this.resources = resources;
   }

   @Override
   public void run() {
      try {
         SaveProgressCallback progress = new SaveProgressCallback(this);
         this.editor.releaseSession();
         this.editor.sequencer.setListener(progress);
         this.editor.sequencer.redraw();
         if (!this.skipSave) {
            // The path is the directory joined with the name, plus the extension FileNameUtils
            // gives for 8.
            SampleInfo sample = SampleUtil.open(FileNameUtils.joinPath(this.info.directory, this.info.name) + FileNameUtils.extension(8));
            AudioSample audio = SampleOps.open(sample, progress);
            // Decoded here; the editor takes the take and sets its markers on the main thread.
            this.editor.handler.post(new Runnable() {
               @Override
               public void run() {
                  CaptureSaveTask.this.editor.applyPatch(audio, sample, true);
               }
            });
         }

         // Code 0 refreshes the view here; other codes are left for SaveErrorMessageCallback to
         // report.
         if (this.resultCode == 0) {
            this.editor.refreshView();
            return;
         }
      } catch (Exception e) {
         BaseEditorActivity activity = this.editor;
         String path = FileNameUtils.joinPath(this.info.directory, this.info.name);
         activity.showError("Unable to save captured sample: " + path + "\'!", e);
         this.editor.releaseSession();
         this.editor.runDeferred(new SaveRetryCallback(this));
         return;
      } finally {
         new Marker(500, 1, new SaveErrorMessageCallback(this), false);
      }

   }
}
