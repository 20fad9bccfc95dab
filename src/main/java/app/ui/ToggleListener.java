/*
 * Handles checkbox changes. Kinds 0 and 1 set flagOne or flagTwo on a Record shown by an
 * ItemAdapter and send all four clan war flags with the new value. Any other kind marks a Zone as
 * selected or not in the SelectableAdapter's array.
 */
package app.ui;

import app.game.Record;

import app.game.Zone;

import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final int kind;
   public final ArrayAdapter target;
   public final Object payload;

   public ToggleListener(ArrayAdapter target, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public void onCheckedChanged(CompoundButton button, boolean checked) {
      ArrayAdapter adapter = this.target;
      Object value = this.payload;
      // Each kind assumes a specific adapter and payload type. Pairing a kind with the wrong ones
      // throws ClassCastException at the casts.
      switch(this.kind) {
         case 0:
            ItemAdapter itemAdapter = (ItemAdapter)adapter;
            Record record = (Record)value;
            int defaultMode = ItemAdapter.DEFAULT_MODE;
            itemAdapter.getClass();
            record.flagOne = checked;
            // The other three flags are sent as the record currently holds them, so the server
            // receives the full flag set each time.
            itemAdapter.activity.networkClient.updateClanWarFlags(record.count, record.startCw, record.joinCw, checked, record.flagTwo);
            break;
      case 1:
         ItemAdapter secondAdapter = (ItemAdapter)adapter;
         Record secondRecord = (Record)value;
         defaultMode = ItemAdapter.DEFAULT_MODE;
         secondAdapter.getClass();
         secondRecord.flagTwo = checked;
         secondAdapter.activity.networkClient.updateClanWarFlags(secondRecord.count, secondRecord.startCw, secondRecord.joinCw, secondRecord.flagOne, checked);
         break;
      default:
         SelectableAdapter selectable = (SelectableAdapter)adapter;
         Zone zone = (Zone)value;
         // zone.code indexes the selection array directly, so it must lie within the array's
         // bounds.
         selectable.selected[zone.code] = checked;
      }

   }
}
