/*
 * Lists Bluetooth devices in an ArrayAdapter and draws each one as a row from the item_lan_host
 * layout, with the device name above its address.
 */
package ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice>
{
    public BluetoothDeviceAdapter(MainActivity s)
    {
        super(s, R.layout.item_lan_host);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        // Reuses the recycled row when the list supplies one and inflates a new one only when it
        // doesn't, without attaching it to parent.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_lan_host, parent, false);
        }

        final TextView tvName = view.findViewById(R.id.tvName);
        final BluetoothDevice bluetoothDevice = this.getItem(i);

        // Builds a two-line label: for example, a device named Phone shows Phone, then its address
        // in parentheses on the next line.
        final String text = bluetoothDevice.getName() + "\n" + "(" + bluetoothDevice.getAddress() + ")";
        tvName.setText(text);
        return view;
    }
}
