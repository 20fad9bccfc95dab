/*
 * Callback contract with six methods, one per room or match event: room opened, join accepted,
 * player list, match started, state update and room updated. Each method receives the event's
 * fields already split out, plus raw byte arrays.
 */
package app.game;

import java.util.ArrayList;

public interface NetworkListener {
   void onRoomOpened(int id, int count, String name, ElementType elementType, byte[] data, GuildRank guildRank, Stance stance, String text, boolean flag);

   void onJoinAccepted(Effect effect, String text, int value);

   void onPlayerList(Effect effect, int count, ArrayList players);

   void onMatchStarted(int id, int count, String name, String text, ElementType elementType, boolean first, boolean second, boolean third, byte[] data);

   void onStateUpdate(int id, int count, int value, String name, byte[] data, String text, boolean flag);

   void onRoomUpdated(int id, int count, String name, byte[] data, String text, boolean flag);
}
