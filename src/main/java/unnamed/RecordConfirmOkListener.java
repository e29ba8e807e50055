package unnamed;

import android.content.DialogInterface;

/**
 * OK button of the overwrite dialog; confirming starts a mic capture with the owner's settings.
 */
public class RecordConfirmOkListener implements DialogInterface.OnClickListener {
   public final RecordButtonClickListener owner;

   public RecordConfirmOkListener(RecordButtonClickListener owner) {
      this.owner = owner;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.owner.editor.captureMicSample(this.owner.info);
   }
}
