/*
 * Holds one row's adapter and enemy name. On click it opens a Yes/No dialog whose message reads
 * "REMOVE: name". Yes runs an EnemyRemoveConfirmListener built from this object, and No passes a
 * null listener, so the dialog just closes.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;

import software.torrozo.nebulous.R;

class EnemyRemoveListener implements View.OnClickListener {
    final EnemyAdapter adapter;
    final CharSequence item;

    EnemyRemoveListener(EnemyAdapter adapter, CharSequence item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(adapter.activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(adapter.activity.getString(R.string.Are_You_Sure_))
                .setMessage(adapter.activity.getString(R.string.REMOVE) + ": " + item)
                .setPositiveButton(adapter.activity.getString(R.string.Yes), new EnemyRemoveConfirmListener(this))
                .setNegativeButton(adapter.activity.getString(R.string.No), null).show();
    }
}
