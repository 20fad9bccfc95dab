/*
 * Callback interface whose six methods receive effect, tick, mode and close events.
 */
package app.game;

public interface PacketEncoder {
	void onSwap(Effect m, Effect f);

	void onPacket(Effect p);

	void onTick(int tick);

	void onStart2();

	void onModeChanged(int mode);

	void onClose();
}
