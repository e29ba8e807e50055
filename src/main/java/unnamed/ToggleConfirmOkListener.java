package unnamed;

import android.content.DialogInterface;

/**
 * OK button of the overwrite dialog; confirming starts a mic capture with the owner's settings.
 */
public class ToggleConfirmOkListener implements DialogInterface.OnClickListener {
   public final ToggleClickListener owner;

   public ToggleConfirmOkListener(ToggleClickListener owner) {
      this.owner = owner;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.owner.editor.captureMicSample(this.owner.info);
   }
}
