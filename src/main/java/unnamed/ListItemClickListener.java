package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.ListView;

public class ListItemClickListener implements DialogInterface.OnClickListener {
   public final Resources resources;
   public final String label;
   public final ListView listView;
   public final PatternEditorBase editor;
   public final ListData list;
   public final int groupIndex;
   public final int itemBase;
   public final int extraBase;

   public ListItemClickListener(PatternEditorBase editor, ListData list, int groupIndex, int itemBase, Resources resources, String label, ListView listView, int extraBase) {
      this.editor = editor;
      this.list = list;
      this.groupIndex = groupIndex;
      this.itemBase = itemBase;
      this.resources = resources;
      this.label = label;
      this.listView = listView;
      this.extraBase = extraBase;
   }

   public void onClick(DialogInterface dialog, int which) {
      ItemInfo item = this.list.trackInfos[this.groupIndex];
      int type = this.list.types[this.groupIndex];
      // The ranges are checked top down. With itemBase 10 and extraBase 4: which 12 sets option 2,
      // which 6 sets extra 2, which 1 applies the alternate, and 0, 2 or 3 apply the default.
      if (which >= this.itemBase) {
         int option = which - this.itemBase;
         item.setOption(option, false);
         if (type == 9) {
            (new DialogBuilder(this.editor.activity)).setTitle(this.resources.getString(StringIds.itemWarningTitle)).setMessage(this.resources.getString(StringIds.itemWarningMessageFormat, new Object[]{this.label, StringRes.nameOf(type)})).setPositiveButton(this.resources.getString(StringIds.itemWarningConfirm), new ListItemConfirmListener(this, item, option)).setNegativeButton(this.resources.getString(StringIds.itemWarningCancel), Listeners.dismiss).show();
         }
      } else if (which >= this.extraBase) {
         item.setExtra(which - this.extraBase);
      } else if (which == 1) {
         item.applyAlternate();
      } else {
         item.applyDefault();
      }

      this.editor.populateSampleList(this.listView, this.list);
      this.editor.updateConfirmButton(this.list);
   }
}
