package unnamed;

import android.content.DialogInterface;

/**
 * OK of the type 9 warning. It applies the chosen option again with true, then repopulates the
 * list so the change shows.
 */
public class ListItemConfirmListener implements DialogInterface.OnClickListener {
   public final ListItemClickListener owner;
   public final ItemInfo item;
   public final int index;

   public ListItemConfirmListener(ListItemClickListener owner, ItemInfo item, int index) {
      this.owner = owner;
      this.item = item;
      this.index = index;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.item.setOption(this.index, true);
      this.owner.editor.populateSampleList(this.owner.listView, this.owner.list);
   }
}
