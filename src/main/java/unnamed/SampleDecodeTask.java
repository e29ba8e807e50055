package unnamed;

public class SampleDecodeTask implements Runnable {
   public final String path;
   public final ProgressListener callback;
   public final SampleDecodeHandler owner;

   public SampleDecodeTask(SampleDecodeHandler owner, String path, ProgressListener callback) {
      this.owner = owner;
      this.path = path;
      this.callback = callback;
   }

   @Override
   public void run() {
      try {
         SampleInfo sample;
         if (this.owner.mode == 22) {
            sample = SampleValidator.openRaw(this.path);
         } else {
            sample = SampleUtil.open(this.path);
         }

         PatternEditorBase.LoadRequest request = this.owner.request;
         request.mSample = sample;
         request.mDescriptor = SampleOps.open(sample, this.callback);
         // Without auto preview, the result stays only on the request.
         if (FileBrowserDialog.autoPreview) {
            this.owner.consumer.submit(this.owner.request.mDescriptor);
            return;
         }
      } catch (Exception e) {
         // A file that fails leaves no sample to choose: the editor keeps the one it holds.
         this.owner.request.mDescriptor = null;
         this.owner.editor.showError("Unable to load Sample \'" + this.path + "\'!", e);
         return;
      } finally {
         this.owner.editor.progressTracker.dismiss();
      }

   }
}
