package unnamed;

import android.content.res.Resources;

public class SampleLoadHandler implements FileBrowserDialog.SingleFileCallback {
   public final Callback callback;
   public final int mode;
   public final ChannelBuffer buffer;
   public final int slot;
   public final PatternEditorBase editor;

   public SampleLoadHandler(PatternEditorBase editor, Callback callback, int mode, ChannelBuffer buffer, int slot) {
      this.editor = editor;
      this.callback = callback;
      this.mode = mode;
      this.buffer = buffer;
      this.slot = slot;
   }

   public void onFileSelected(String path) {
      if (path == null) {
         Resources resources = this.editor.activity.getResources();
         (new DialogBuilder(this.editor.activity)).setTitle(resources.getString(StringIds.noSelectionTitle)).setMessage(resources.getString(StringIds.noSelectionMessageFormat, new Object[]{(ConfigCheck.hasPatternSets() ? "Pattern\u00a0Set, " : "").concat("Pattern or Sound\u00a0Set")})).setPositiveButton(resources.getString(StringIds.positiveLabel), new SampleErrorOkListener(this)).setNegativeButton(resources.getString(StringIds.negativeLabel), Listeners.dismiss).show();
      } else {
         SampleInfo sample = SampleUtil.open(path);
         // The progress dialog, and later the listener, are used only when mode is 5 and
         // SampleValidator does not support the file; every other case loads without a dialog.
         boolean showProgress = this.mode == 5 && !SampleValidator.isSupported(sample.file);
         if (showProgress) {
            this.editor.progressTracker.show(100);
         }

         SampleLoadCallback progress = new SampleLoadCallback(this);
         SampleLoadTask task = new SampleLoadTask(this, sample, showProgress, progress, path);
         ThreadPool.execute(task);
      }
   }
}
