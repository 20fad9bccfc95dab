/*
 * Runs once per tick for one BattleEngine and appends outgoing state packets to that engine's
 * packet buffer. It consumes pending flags that other code sets, and it only sends a type-2 state
 * packet when position, angle, camera target or a flag changed, or when 500 ms have passed since
 * the last send. It also sends a type-97 packet whenever unitIdCounter is nonzero. The last-sent
 * values and the engine's lastAState and lastBState carry state from one run to the next.
 */
package app.game;

import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StateSyncer implements Runnable
{
	public final BattleEngine entity;
	/**
	 * Holds the last sent camera target. Starting at MIN_VALUE guarantees the first run sees a
	 * change and sends.
	 */
	public int lastSeq;
	public float lastX;
	public float lastY;
	public float lastAngle;
	/**
	 * A value of -1 means moveStage is 0 and no periodic flag is scheduled.
	 */
	public int sendCountdown;
	
	public StateSyncer(BattleEngine entity)
	{
		this.entity = entity;
		lastSeq = Integer.MIN_VALUE;
		lastX = lastY = lastAngle = 0;
		sendCountdown = -1;
	}
	
	@Override
	public final void run()
	{
		BattleEngine player = entity;
		if(player.ended) return;
		long now = System.nanoTime() / 1000000;
		byte moveDir = player.moveStage;
		
		if(moveDir == 0)
		{
			sendCountdown = -1;
		}
		else if(sendCountdown < 0)
		{
			player.pendingFlagB.set(true);
			// Worked trace for moveStage 1 outside replay. The countdown starts at 5, then becomes
			// 3, then 1, then -1, which fires. After that it resets to 4 and fires every second
			// run. For moveStage 2 it fires every run after the first. Any other nonzero value
			// fires every run. Replay subtracts only 1, which doubles these intervals.
			sendCountdown = 1 + (moveDir == 1 ? 4 : moveDir == 2 ? 2 : 0);
		}
		
		if(sendCountdown >= 0)
		{
			sendCountdown -= player.isReplay ? 1 : 2;
			if(sendCountdown <= 0)
			{
				player.pendingFlagB.set(true);
				sendCountdown = moveDir == 1 ? 4 : moveDir == 2 ? 2 : 0;
			}
		}
		
		boolean flagA = player.pendingFlagC.getAndSet(false);
		boolean flagB = player.pendingFlagD.getAndSet(false);
		// In GameMode.X19, pendingFlagB and pendingFlagA are read without being cleared, so they
		// stay set across runs. In other modes they are consumed. pendingFlagC and pendingFlagD
		// force the result to true either way.
		boolean flagC = flagA ? true : player.mode == GameMode.X19 ? player.pendingFlagB.get() : player.pendingFlagB.getAndSet(false);
		boolean flagD = flagB ? true : player.mode == GameMode.X19 ? player.pendingFlagA.get() : player.pendingFlagA.getAndSet(false);
		boolean flagE = player.pendingFlagE.getAndSet(false);
		boolean flagF = player.pendingFlagF.getAndSet(false);
		boolean flagG = player.pendingFlagG.getAndSet(false);
		boolean flagH = player.pendingFlagH.getAndSet(false);
		int cameraTarget = player.cameraTargetIndex;
		
		long elapsed = now - player.lastSendTime;
		PacketWriter writer = player.packetWriter;
		PacketBuffer buffer = player.packetBuffer;
		
		// send unless nothing changed within the last 500 ms
		if(elapsed >= 500 || !(player.activeUnit.posX == lastX && player.activeUnit.posY == lastY &&
				!flagD && (player.mode != GameMode.X19 || !player.lastAState) &&
				!flagC && (player.mode != GameMode.X19 || !player.lastBState) &&
				!flagE && !flagF && !flagH && !flagG && cameraTarget == lastSeq &&
				player.activeUnit.angle == lastAngle))
		{
			byte seq = player.sequence;
			// The sequence number is a byte, so it wraps from 127 to -128.
			player.sequence = (byte) (seq + 1);
			int capacity = buffer.capacity();
			float x = player.activeUnit.posX;
			float y = player.activeUnit.posY;
			int remaining = buffer.remaining();
			float angle = player.activeUnit.angle;
			
			byte[] payload = null;
			try
			{
				BasePacket.writeHeader((byte)2, capacity, writer);
				writer.writeScaled16(x, 6.2831855f);
				writer.writeNormalized(y, 0.0f, 1.0f);
				writer.writeByte(seq);
				
				// Bit layout: 1 is flagD, 2 is flagC, 4 is flagE, 8 is flagH, 16 is flagG, 32 is
				// flagF.
				int flags = 0;
				if(flagC) flags |= 2;
				if(flagD) flags |= 1;
				if(flagE) flags |= 4;
				if(flagF) flags |= 32;
				if(flagG) flags |= 16;
				if(flagH) flags |= 8;
				writer.writeByte(flags);
				writer.writeByte(cameraTarget);
				writer.writeInt(remaining);
				writer.writeNormalized(angle, 1, 3);
				
				payload = writer.toByteArray();
			}
			catch(Exception ex)
			{
				// payload stays null
			}
			// The sequence byte is written to the buffer ahead of the packet bytes.
			buffer.writeByte(seq);
			buffer.writeBytes(payload);
			lastX = player.activeUnit.posX;
			lastY = player.activeUnit.posY;
			lastAngle = player.activeUnit.angle;
			lastSeq = cameraTarget;
			player.lastSendTime = now;
		}

		// getAndSet(0) consumes the counter, so each nonzero value is sent once.
		int attackIndex = player.unitIdCounter.getAndSet(0);
		if (attackIndex != 0)
		{
			int capacity = buffer.capacity();
			int roundState = player.roundState;
			int remaining = buffer.remaining();
			byte[] payload = null;
			try
			{
				BasePacket.writeHeader((byte) 97, capacity, writer);
				writer.writeByte(attackIndex);
				writer.writeInt(remaining);
				writer.writeInt(roundState);
				payload = writer.toByteArray();
			}
			catch (Exception ex)
			{
				// payload stays null
			}
			buffer.writeBytes(payload);
		}
		
		// In X19, lastFlagATime is stamped when flagC falls from true to false. In other modes it
		// is stamped while flagC is true. lastFlagBTime follows the same rule using flagD.
		if(flagA ? true : player.mode == GameMode.X19 ? !flagC && player.lastBState : flagC) player.lastFlagATime = now;
		if(flagB ? true : player.mode == GameMode.X19 ? !flagD && player.lastAState : flagD) player.lastFlagBTime = now;
		if(flagH) player.lastFlagHTime = now;
		if(flagE) player.lastFlagETime = now;
		if(flagF) player.lastFlagFTime = now;
		if(flagG) player.lastFlagGTime = now;
		
		// These are saved for the next run's X19 edge checks and for the send condition.
		player.lastBState = flagC;
		player.lastAState = flagD;
	}
}
