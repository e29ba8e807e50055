package unnamed;

import android.content.res.Resources;

public class SaveErrorMessageCallback implements ChangeListener {
   public final CaptureSaveTask owner;

   public SaveErrorMessageCallback(CaptureSaveTask owner) {
      this.owner = owner;
   }

   @Override
   public void onChange() {
      this.owner.editor.progressTracker.dismiss();
      switch(this.owner.resultCode) {
      // 0 shares the default branch, so a plain finish and any unknown code both go straight to
      // the deferred step.
      case 0:
      default:
         break;
      case 1: {
         BaseEditorActivity activity = this.owner.editor;
         Resources resources = this.owner.resources;
         String title = resources.getString(StringIds.errorTitleFormat, new Object[]{resources.getString(StringIds.errorSubject)});
         String message = resources.getString(StringIds.errorMessageFormat, new Object[]{resources.getString(StringIds.captureErrorFirst)});
         activity.showMessage(title, message, true);
         break;
      }
      case 2: {
         BaseEditorActivity activity = this.owner.editor;
         Resources resources = this.owner.resources;
         String title = resources.getString(StringIds.errorTitleFormat, new Object[]{resources.getString(StringIds.errorSubject)});
         String message = resources.getString(StringIds.errorMessageFormat, new Object[]{resources.getString(StringIds.captureErrorSecond)});
         activity.showMessage(title, message, true);
         break;
      }
      case 3: {
         BaseEditorActivity activity = this.owner.editor;
         Resources resources = this.owner.resources;
         String title = resources.getString(StringIds.errorTitleFormat, new Object[]{resources.getString(StringIds.errorSubject)});
         // Code 3 alone formats its detail string with a number, 15, before it goes into the
         // message format.
         String message = resources.getString(StringIds.errorMessageFormat, new Object[]{resources.getString(StringIds.captureErrorLimitFormat, new Object[]{Integer.valueOf(15)})});
         activity.showMessage(title, message, true);
         break;
      }
      case 4: {
         BaseEditorActivity activity = this.owner.editor;
         Resources resources = this.owner.resources;
         String title = resources.getString(StringIds.errorTitleFormat, new Object[]{resources.getString(StringIds.errorSubject)});
         String message = resources.getString(StringIds.errorMessageFormat, new Object[]{resources.getString(StringIds.captureErrorFourth)});
         activity.showMessage(title, message, true);
         break;
      }
      // 99 is the only code outside 1 to 4 that shows a message, and it uses the generic detail
      // string.
      case 99: {
         BaseEditorActivity activity = this.owner.editor;
         Resources resources = this.owner.resources;
         String title = resources.getString(StringIds.errorTitleFormat, new Object[]{resources.getString(StringIds.errorSubject)});
         String message = resources.getString(StringIds.errorMessageFormat, new Object[]{resources.getString(StringIds.captureErrorGeneric)});
         activity.showMessage(title, message, true);
         break;
      }
      }

      // This is reached after every code, including 0, so the deferred step runs whether or not a
      // message was shown.
      this.owner.editor.runDeferred(null);
   }
}
