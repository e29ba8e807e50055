package unnamed;

import android.content.DialogInterface;

/**
 * OK button of the no-selection dialog; it reruns the owner's refresh callback.
 */
public class SampleErrorOkListener implements DialogInterface.OnClickListener {
   public final SampleLoadHandler owner;

   public SampleErrorOkListener(SampleLoadHandler owner) {
      this.owner = owner;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.owner.callback.invoke();
   }
}
