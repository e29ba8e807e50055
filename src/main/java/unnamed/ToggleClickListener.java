package unnamed;

import android.content.res.Resources;
import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
   public final WaveformEditor waveform;
   public final StatusPanel status;
   public final RecordingContext.ExportSettings info;
   public final PatternEditorBase editor;

   public ToggleClickListener(PatternEditorBase editor, StatusPanel status, WaveformEditor waveform, RecordingContext.ExportSettings info) {
      this.editor = editor;
      this.status = status;
      this.waveform = waveform;
      this.info = info;
   }

   public void onClick(View view) {
      boolean running = this.status.running;
      boolean captured = this.status.captured;
      boolean recording = this.status.recording;
      if (recording && !running) {
         if (this.waveform.isCurrentFile()) {
            Resources resources = this.editor.resources();
            String name = FileNameUtils.getTypeName(5, false);
            (new DialogBuilder(this.editor.activity)).setTitle(resources.getString(StringIds.overwriteTitleFormat, new Object[]{name, ""}) + "?\n" + resources.getString(StringIds.overwriteQuestion), this.editor.activity.getDrawable(ThemeAttrs.warningIcon)).setMessage(resources.getString(StringIds.overwriteMessageFormat, new Object[]{name})).setPositiveButton(resources.getString(StringIds.positiveLabel), new ToggleConfirmOkListener(this)).setNegativeButton(resources.getString(StringIds.negativeLabel), Listeners.dismiss).show();
            return;
         }

         this.editor.captureMicSample(this.info);
      } else if (!recording || !running) {
         if (this.waveform.startPlayback()) {
            // This reads the live flag, not the copy taken above, so start is called only when the
            // panel is not running at this point.
            if (!this.status.running) {
               this.status.start();
            }
         } else {
            this.status.stop();
         }
      }

      // Uses the flags from before the click: the hint needs running and captured both off, the
      // preference true or unset, and tickCounter true.
      if (ThemeUtil.getPrefs(this.editor.activity).getBoolean("showSePlayStopRecConfirm", true) && !running && !captured && PatternEditorBase.tickCounter()) {
         Resources resources = this.editor.resources();
         String title = resources.getString(StringIds.recordHintTitle);
         String message = resources.getString(StringIds.recordHintMessage);
         BaseDialogHelper.showInfoDialog(this.editor.activity, title, message, "showSePlayStopRecConfirm");
      }

   }
}
