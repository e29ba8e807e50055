package unnamed;

import android.content.res.Resources;
import android.view.View;

public class RecordButtonClickListener implements View.OnClickListener {
   public final WaveformEditor waveform;
   public final StatusPanel status;
   public final RecordingContext.ExportSettings info;
   public final PatternEditorBase editor;

   public RecordButtonClickListener(PatternEditorBase editor, StatusPanel status, WaveformEditor waveform, RecordingContext.ExportSettings info) {
      this.editor = editor;
      this.status = status;
      this.waveform = waveform;
      this.info = info;
   }

   public void onClick(View view) {
      boolean recording = this.status.recording;
      // Other flag combinations take no action and go straight to the hint check.
      if (!recording && !this.status.running && !this.status.captured) {
         this.editor.ensureStorageAccess();
      } else if (recording && !this.status.running && this.status.captured) {
         if (this.waveform.isCurrentFile()) {
            Resources resources = this.editor.resources();
            String name = FileNameUtils.getTypeName(5, false);
            (new DialogBuilder(this.editor.activity)).setTitle(resources.getString(StringIds.overwriteTitleFormat, new Object[]{name, ""}) + "?\n" + resources.getString(StringIds.overwriteQuestion), this.editor.activity.getDrawable(ThemeAttrs.warningIcon)).setMessage(resources.getString(StringIds.overwriteMessageFormat, new Object[]{name})).setPositiveButton(resources.getString(StringIds.positiveLabel), new RecordConfirmOkListener(this)).setNegativeButton(resources.getString(StringIds.negativeLabel), Listeners.dismiss).show();
            // Returning here skips the hint; the capture waits for RecordConfirmOkListener.
            return;
         }

         this.editor.captureMicSample(this.info);
      } else if (this.status.running && recording) {
         this.editor.saveSample(0);
      }

      // recording holds the value from before the click, so the hint shows only when recording was
      // off, the preference is true or unset, and tickCounter returns true.
      if (ThemeUtil.getPrefs(this.editor.activity).getBoolean("showSePlayStopRecConfirm", true) && !recording && PatternEditorBase.tickCounter()) {
         Resources resources = this.editor.resources();
         String title = resources.getString(StringIds.recordHintTitle);
         String message = resources.getString(StringIds.recordHintMessage);
         BaseDialogHelper.showInfoDialog(this.editor.activity, title, message, "showSePlayStopRecConfirm");
      }

   }
}
