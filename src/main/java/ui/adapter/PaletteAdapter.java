/*
 * Shows each Byte item as a colour swatch: the byte is passed to DisplayUtils.decodeRgb332, and
 * the returned colour fills the vView background of an item_palette row, which is inflated only
 * when no recycled row is given.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class PaletteAdapter extends ArrayAdapter<Byte>
{
   public PaletteAdapter(MainActivity activity)
   {
      super(activity, R.layout.item_palette);
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent)
   {
      View row = convertView;
      if (row == null)
      {
         LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         row = inflater.inflate(R.layout.item_palette, parent, false);
      }

      View view = row.findViewById(R.id.vView);

      // Auto-unboxing means every list entry must be a non-null Byte.
      byte color = this.getItem(position);
      view.setBackgroundColor(DisplayUtils.decodeRgb332(color));
      return row;
   }
}
