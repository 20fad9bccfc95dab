/*
 * Declares server-side callbacks for room, player, map, list, kick and server-info events.
 */
package app.game;

import chat.ChatMessageInfo;
import chat.ChatRecipient;
import chat.ChatSender;

import java.util.List;

public interface ServerListener {
		/**
		 * The three leading ints and two trailing Strings can be swapped without compiler errors.
		 */
		void onRoomInfo(int currentPlayers, int maxPlayers, int maxViewers, String serverName, byte[] payload,
				String serverIp);

		void onPlayerState(int score, int kills, String nickname, Theme skin, byte[] data, Rank stats, ChatScope scope,
				String tag);

		/**
		 * The two int parameters are separated by a String, but the Strings os and totalMemory can
		 * still be passed in each other's place.
		 */
		void onMapUpdate(int totalProcessors, String totalMemory, Theme model, byte[] data, String os, int availableProcessors, boolean inDocker);

		void onListUpdate(ChatMessageInfo m, int playerCount, List<ChatRecipient> visibleToIds);

		void onKick(ChatSender senderType, String reason, int rpi);

		void onServerInfo(int id, int port, String ip, byte[] rssi, String gitVersion);
	}
