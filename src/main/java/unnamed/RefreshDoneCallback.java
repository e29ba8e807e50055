package unnamed;

/**
 * Final step of RefreshTask; it calls runDeferred with null.
 */
public class RefreshDoneCallback implements ChangeListener {
   public final RefreshTask owner;

   public RefreshDoneCallback(RefreshTask owner) {
      this.owner = owner;
   }

   @Override
   public void onChange() {
      this.owner.editor.runDeferred(null);
   }
}
