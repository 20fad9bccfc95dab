/*
 * Holds one endpoint's voice state: listening state, chunks received since the last send, pending
 * samples, peers excluded from its mix, and recipient user ids.
 */
package app.voice;

import net.ixvevel.Endpoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoicePlayer
{
	public final Endpoint endpoint;
	public final int userId;
	public ListeningState state = ListeningState.OFF;
	
	public int chunkCount = 0;
	
	List<Integer> samples = new ArrayList<>(4305);
	public Set<VoicePlayer> peers = new HashSet<>();
	public Set<Integer> recipientIds = new HashSet<>();
	
	public VoicePlayer(Endpoint endpoint, int userId)
	{
		this.endpoint = endpoint;
		this.userId = userId;
	}
}
