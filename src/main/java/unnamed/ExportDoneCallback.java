package unnamed;

import android.os.Message;

public class ExportDoneCallback implements ChangeListener {
   public final ExportTask owner;

   public ExportDoneCallback(ExportTask owner) {
      this.owner = owner;
   }

   @Override
   public void onChange() {
      PatternEditorBase editor = this.owner.editor;
      editor.busy = false;
      editor.progressTracker.dismiss();
      if (this.owner.optionC) {
         Message message = new Message();
         PatternEditorBase.BounceRequest request = new PatternEditorBase.BounceRequest();
         request.mSource = this.owner.settings;
         // mStart is fixed at 9, the same type ExportTask uses for optionC when describing a
         // failure.
         request.mStart = 9;
         request.mLeftIndices = this.owner.leftIndices;
         request.mRightIndices = this.owner.rightIndices;
         request.mMode = this.owner.mode;
         request.mExtra = this.owner.extra;
         message.obj = request;
         this.owner.handler.sendMessage(message);
      }

   }
}
