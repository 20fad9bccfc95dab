/*
 * Declares callbacks for round, timer, score, player, position, team and room-join events, passing
 * game loops, players and raw packet data to implementers.
 */
package app.game;

import app.action.Packet;
import game.Player;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import net.ixvevel.Endpoint;
import net.ixvevel.GameChatMessagePacket;
import software.torrozo.nebuluous_engine.networking.JoinResult;
import options.ToggleOption;

import java.util.Collection;
import java.util.List;

public interface GameEventListener {
	void onRoundEnd(GameLoop gl, int alive, int team1Score);

	void onTimerTick(int ms, int playerCount, boolean forced);

	void onItemPicked(int installmentId, ToggleOption limitOption);

	void onScoreChanged(int score, JoinResult code);

	void onPlayerMoved(WinCondition team2, Player player, boolean inDocker);

	void onError(GameLoop gl, Exception exception);

	/**
	 * skin and eyes are both Avatar and data and packetData are both byte[], so swapping them at a
	 * call site still compiles; argument order has to be checked by hand.
	 */
	void onRoomJoined(Endpoint account, String name, Theme region, ItemEffect iff, byte[] data, Avatar skin,
			Avatar eyes, float fov, EjectType ejectedType, int level, int expGained, byte result, int respawned,
			String nickName, Hat hat, int rank, Halo halo, byte typeActivator, String summaryFrom, int episode,
			ParticleType particleType, int stampsRequired, byte[] packetData);

	void onLeave(GameLoop gl);

	/**
	 * The six trailing floats share one type, so their order is only kept by matching this
	 * signature.
	 */
	void onPositionUpdate(GameWorld o, Packet packet, float positionX, float positionY, float velocityX, float velocityY, float agility,
			float speed);

	void onReadyChanged(boolean ready);

	void onRegionChanged(GameChatMessagePacket nb);

	/**
	 * The three trailing booleans can be swapped without any compiler error.
	 */
	void onPlayerList(int sound, List<Integer> coins, List<Endpoint> ubHigh, boolean value, ArenaMode mode, boolean isResurrection, boolean status);

	void onTeamUpdate(Player newValue, GameLoop isLagger, boolean mobileScore);

	void onPlayersUpdate(GameLoop value, Collection<ShopItem> playerId, Player pt, boolean level);
}
