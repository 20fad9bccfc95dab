/*
 * Mixes voice among connected players. receiveAudio decodes each compressed chunk into 16-bit
 * samples, stores them on the sender and adds them into a shared running mix. flushMix, called per
 * tick, sends on every third tick: each player gets that mix minus its own and its peers' samples,
 * recompressed, and then all buffers are reset. Players are keyed by endpoint id and tied to peers
 * through recipient user ids by updatePlayer, link and unlink. A per-user history of who spoke is
 * kept, and flushMix drops entries older than a minute.
 */
package app.voice;

import net.ixvevel.Endpoint;
import net.ixvevel.PacketListener2;
import net.ixvevel.PacketWriter;
import net.ixvevel.VoiceControlPacket;
import net.ixvevel.VoiceDataPacket;

import app.game.MathUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoiceManager
{
	/**
	 * Keyed by endpoint id; receiveAudio looks players up by the packet's sender id.
	 */
	private final Map<Integer, VoicePlayer> players = new HashMap<>();
	/**
	 * Keyed by user id, not endpoint id.
	 */
	private final Map<Integer, VoiceHistoryEntry> recentEntries = new HashMap<>();
	
	private final GzipCodec codec = new GzipCodec();
	/**
	 * Position i holds the sum of sample i from every player's buffer since the last send.
	 */
	private final List<Integer> mixBuffer = new ArrayList<>();
	
	/**
	 * Players that contributed audio since the last send.
	 */
	private final Set<VoicePlayer> pendingPlayers = new HashSet<>();
	private final PacketWriter packetBuffer = new PacketWriter();
	
	private final PacketListener2 sender;
	
	public VoiceManager(PacketListener2 sender)
	{
		this.sender = sender;
	}
	
	/**
	 * Lists speakers newest first, each with the seconds since it was last heard; a gap of 7500 ms
	 * prints as 0:07.
	 */
	public String formatHistory(long now)
	{
		List<VoiceHistoryEntry> list = new ArrayList<>(this.recentEntries.values());
		Collections.sort(list, new Comparator<VoiceHistoryEntry>()
		{
			@Override
			public int compare(VoiceHistoryEntry o1, VoiceHistoryEntry o2)
			{
				return (int)(o2.timestamp - o1.timestamp);
			}
		});
		
		StringBuilder sb = new StringBuilder();
		sb.append("\nVoice Chat History:");
		for(VoiceHistoryEntry entry : list)
		{
			sb.append("\n");
			sb.append("0:");
			sb.append(String.format("%02d", (now - entry.timestamp) / 1000));
			sb.append(" - ");
			sb.append(entry.playerId);
		}
		
		return sb.toString();
	}
	
	/**
	 * OFF removes the player. ON or LISTENING creates the player on first sight and otherwise only
	 * updates its state. On creation, its peers are the existing players whose user id is in its
	 * recipient ids, and it becomes a peer of each player whose recipient ids contain its user id.
	 */
	public void updatePlayer(Endpoint endpoint, int userId, Set<Integer> recipientIds, VoiceControlPacket packet)
	{
		switch(packet.channel)
		{
			case OFF:
			{
				this.removePlayer(endpoint.endpointId);
				break;
			}
			case ON:
			case LISTENING:
			{
				VoicePlayer vp = this.players.get(endpoint.endpointId);
				if(vp == null)
				{
					vp = new VoicePlayer(endpoint, userId);
					
					this.players.put(endpoint.endpointId, vp);
					if(recipientIds != null)
					{
						vp.recipientIds.addAll(recipientIds);
						
						for(VoicePlayer p : this.players.values())
						{
							if(vp.recipientIds.contains(p.userId))
								vp.peers.add(p);
						}
					}
					
					for(VoicePlayer p : this.players.values())
					{
						if(p.recipientIds.contains(userId))
							p.peers.add(vp);
					}
				}
				
				vp.state = packet.channel;
				break;
			}
		}
	}
	
	/**
	 * Accepts audio only from players in the ON state, and at most four chunks per player between
	 * sends.
	 */
	public void receiveAudio(VoiceDataPacket packet, long timestamp)
	{
		VoicePlayer player = this.players.get(packet.voiceSender);
		if(player == null || player.state != ListeningState.ON)
			return;
		
		if(player.chunkCount >= 4)
			return;
		
		// decompress
		byte[] buffer = this.codec.unpack(packet.voiceData);
		if(buffer == null)
			return;
		
		// parse
		short[] samples = new short[buffer.length / 2];
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		
		// add to player's buffer and add to mix buffer
		for(int i = 0; i < samples.length; i++)
		{
			short s = samples[i];
			
			// Each player's samples line up from the start of the mix. If A holds 3 samples and B
			// sends 2, B's samples add into positions 0 and 1 and the mix stays 3 long.
			int offset = player.samples.size();
			player.samples.add((int)s);
			
			if(offset >= this.mixBuffer.size())
				this.mixBuffer.add((int)s);
			else
				this.mixBuffer.set(offset, this.mixBuffer.get(offset) + s);
		}
		
		this.pendingPlayers.add(player);
		player.chunkCount++;
		
		// Stamps the sender's history entry, creating it on first speech.
		VoiceHistoryEntry entry = this.recentEntries.get(player.userId);
		if(entry == null)
		{
			entry = new VoiceHistoryEntry(player.userId);
			this.recentEntries.put(player.userId, entry);
		}
		
		entry.timestamp = timestamp;
	}
	
	/**
	 * recipientId is added whenever the player exists, even if the participant is unknown. Returns
	 * true only when both endpoints exist and the peer link is made.
	 */
	public boolean link(int endpointId, int participantEndpointId, int recipientId)
	{
		VoicePlayer player = this.players.get(endpointId);
		if(player == null)
			return false;
		
		player.recipientIds.add(recipientId);
		
		VoicePlayer other = this.players.get(participantEndpointId);
		if(other == null)
			return false;
		
		player.peers.add(other);
		return true;
	}
	
	public void clearPlayers()
	{
		this.players.clear();
	}
	
	/**
	 * Also drops the player from every other player's peers so no mix keeps subtracting it;
	 * returns whether the player existed.
	 */
	public boolean removePlayer(int endpointId)
	{
		VoicePlayer vp = this.players.remove(endpointId);
		for(VoicePlayer p : this.players.values())
			p.peers.remove(vp);
		
		return vp != null;
	}
	
	/**
	 * Mirrors link: the recipient id is removed whenever the player exists, but the peer only when
	 * both exist.
	 */
	public boolean unlink(int endpointId, int participantEndpointId, int recipientId)
	{
		VoicePlayer player = this.players.get(endpointId);
		if(player == null)
			return false;
		
		player.recipientIds.remove(recipientId);
		
		VoicePlayer other = this.players.get(participantEndpointId);
		if(other == null)
			return false;
		
		player.peers.remove(other);
		return true;
	}
	
	public void flushMix(int tickCount, long timestamp)
	{
		int[] buffer = new int[1];
		// Sends on ticks 0, 3, 6 and so on; between sends, chunks keep accumulating.
		boolean send = tickCount % 3 == 0;
		if(send && this.mixBuffer.size() > 0)
		{
			// Two bytes per mixed sample.
			int len = this.mixBuffer.size() * 2;
			
			for(VoicePlayer player : this.players.values())
			{
				// mix without the player's own and its peers' samples
				byte[] bytes = new byte[len];
				for(int i = 0; i * 2 + 1 < len; i++)
				{
					int mix = (i < player.samples.size() ? player.samples.get(i) : 0);
					// Subtracting the player's own samples and its peers' samples from the full
					// sum leaves everyone else's audio.
					mix = this.mixBuffer.get(i) - mix;
					
					for(VoicePlayer peer : player.peers)
					{
						if(i >= peer.samples.size())
							continue;
						
						mix -= peer.samples.get(i);
					}
					
					// Clamps to the 16-bit range, so a sum of 40000 becomes 32767.
					mix = MathUtil.clampInt(mix, Short.MIN_VALUE, Short.MAX_VALUE);
					
					// Little-endian, matching how receiveAudio parses samples.
					bytes[i * 2] = (byte)(mix & 0xFF);
					bytes[i * 2 + 1] = (byte)((mix >> 8) & 0xFF);
				}
				
				// compress
				byte[] toSend = this.codec.pack(bytes);
				if(toSend == null)
					continue;
				
				// don't send a player their own audio if alone
				if(this.pendingPlayers.size() <= 1 && this.pendingPlayers.contains(player))
					continue;
				
				// send
				this.sender.sendTo(VoiceDataPacket.writeVoiceData(this.packetBuffer, 0, buffer[0], toSend), player.endpoint);
			}
			
			// Resetting chunkCount lets each player send up to four new chunks before the next
			// send.
			for(VoicePlayer player : this.players.values())
			{
				player.samples.clear();				
				player.chunkCount = 0;
			}
			
			this.mixBuffer.clear();
			this.pendingPlayers.clear();
		}
		
		// Runs on every tick, not only on send ticks; entries not refreshed for over 60000 ms are
		// dropped.
		Iterator<VoiceHistoryEntry> iter = this.recentEntries.values().iterator();
		while(iter.hasNext())
		{
			VoiceHistoryEntry entry = iter.next();
			if(timestamp - entry.timestamp > 60000L)
				iter.remove();
		}
	}
}
