/*
 * Handles taps on a clan war row. Kind 0 sends a status message for the war id with Effect.S and
 * -1. Any other kind sends a join request that carries only the war id, while holding the
 * ServerConnection monitor.
 */
package app.ui;

import android.view.View;

import app.game.Effect;

import app.game.ServerConnection;

import clans.ClanWarItem;

public final class ClanWarClickListener implements View.OnClickListener {
   public final int kind;
   public final ClanWarAdapter adapter;
   public final ClanWarItem item;

   public ClanWarClickListener(ClanWarAdapter adapter, ClanWarItem item, int kind) {
      this.kind = kind;
      this.adapter = adapter;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      switch(this.kind) {
      case 0:
         ClanWarAdapter adapter = this.adapter;
         ClanWarItem item = this.item;
         adapter.activity.game.sendStatus(Effect.S, item.warId, -1);
         break;
      default:
         adapter = this.adapter;
         item = this.item;
         ServerConnection game = adapter.activity.game;
         int warId = item.warId;
         // The connection's monitor is held for the send, as ConfirmClickListener also does while
         // it writes packets.
         synchronized(game) {
            game.sendJoinRequest("", -1, (byte[])null, warId, 0, -1);
         }
      }

   }
}
