package app.model;

import logging.Logger;

import net.ixvevel.ByteStream;
import net.ixvevel.ClientSession;
import net.ixvevel.ConnectDetailsResult;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ConnectRequestTwoPacket;
import net.ixvevel.ConnectResult;
import net.ixvevel.ConnectStatusCode;
import net.ixvevel.ConnectionState;
import net.ixvevel.Endpoint;
import net.ixvevel.NodeLevel;
import net.ixvevel.Packet;
import net.ixvevel.PacketListener2;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import net.ixvevel.PingTracker;
import app.packet2.RawPacket;

import app.game.ClientRecord;
import app.game.GameClient;
import app.game.GameRoom;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Routes packets between a local game room and the local client.
 */
public class GameConnection implements PacketListener2, ByteStream {
	public GameRoom gameSession = null;
	public GameClient lobby = null;
    public PacketListener2 relay = null;
	/**
	 * These ids are read back through readUnsignedByte (clientId), available (roomId) and
	 * readUnsignedShort (sessionId).
	 */
	private int clientId = 0;
	private int roomId = 0;
	private int sessionId = 0;
	/**
	 * Pairs acks sent through writeByte with acks read from GAME_UPDATE packets. It feeds readInt
	 * and readLong.
	 */
	private PingTracker ackTracker = new PingTracker();
	/**
	 * Shared counter; each connect request uses two values from it.
	 */
	public AtomicInteger sequence;

	/**
	 * Create a new connection to handle streamed communications.
	 *
	 * @param sequence A counter used to assign ids to connecting clients.
	 */
	public GameConnection(AtomicInteger sequence) {
		this.sequence = sequence;
	}

	private void handleConnectRequest(ConnectRequestPacket p) {
		ClientRecord r = (ClientRecord) p.data;

		// These are consecutive counter values. For example, counter 10 gives endpointId 10 and
		// sequence 11, and leaves the counter at 12.
		r.clientInfo.endpointId = sequence.getAndIncrement();
		r.clientInfo.sequence = sequence.getAndIncrement();
		r.clientInfo.retries = p.sessionId;
		r.clientInfo.version = p.version;

		// The room receives the request with the ids filled in before the reply is looped back.
		gameSession.receivePacket(p);

		//the server is assumed to have accepted this
		PacketWriter pw = new PacketWriter();
		// Fed back with fromGame true, so it goes to the room again if the room relays this type,
		// otherwise to the lobby.
		handlePacket(ConnectResult.writeResult(pw, r.clientInfo.retries, r.clientInfo.sequence,
				r.clientInfo.endpointId, ""), true);
	}

	/**
	 * The fields must be set before the packet is built, because the getters below read them back.
	 * requestId comes from clientId, protocolVersion from roomId and clientId from sessionId.
	 */
	private synchronized void onConnectResult(ConnectResult packet) {
		this.clientId = packet.requestId;
		this.roomId = packet.serverId;
		this.sessionId = packet.clientId;
		ConnectRequestTwoPacket crp = new ConnectRequestTwoPacket();
		crp.requestId = this.readUnsignedByte();
		crp.protocolVersion = this.available();
		crp.clientId = this.readUnsignedShort();
		crp.connection = new ClientSession(crp.type.ordinal(),
				crp.requestId, null, null, null);
		gameSession.receivePacket(crp);
	}

	private synchronized void onConnectResult2(ConnectDetailsResult packet) {
		if (packet.status == ConnectStatusCode.SUCCESS) {
			this.clientId = packet.nodeId;
			this.roomId = packet.sessionId;
		}

		// On failure the lobby is disconnected before it gets the result. It receives the result
		// in either case.
		if (packet.status != ConnectStatusCode.SUCCESS) {
			lobby.disconnect(true);
		}

		//complete the connection
		lobby.onPacket(packet);
	}

	private void handlePacket(byte[] data, boolean fromGame) {
		try {
			int readLen = data.length;
			byte type = data[0];

			//read the client-ack, to keep track of rtt
			if (type == PacketType.GAME_UPDATE.ordinal()) {
				// Byte 1 of a game update is the ack, matched against writeByte calls to measure
				// round-trip time.
				byte cack = (byte) (0xFF & data[1]);
				ackTracker.markReceived(cack);
			}

			// Packets written by the room are decoded and handed back to it as if a client had
			// sent them. Bytes 1-4 hold a big-endian sequence and the body starts at byte 5.
			if (fromGame && gameSession != null && gameSession.isRelayMessage(type)) {
				//return this packet to the game room, as if it was directly sent from a client

				int sequence = (0xff000000 & (data[1] << 24)) + (0xff0000 & (data[2] << 16)) +
						(0xff00 & (data[3] << 8)) + (0xff & (data[4] << 0));

				// The masks stop sign extension of negative bytes; for example, 00 00 01 FF gives
				// 511. Arrays shorter than 5 bytes throw, and the outer catch logs them.
				byte[] packetBody = new byte[readLen - 5];
				System.arraycopy(data, 5, packetBody, 0, packetBody.length);

				//keep-alive and connect requests carry session info
				RawPacket cs;
				// Keep-alive and connect requests are wrapped as ClientSession; all other types
				// are wrapped as RawPacket.
				if ((type != PacketType.KEEP_ALIVE.ordinal()) && (type != PacketType.CONNECT_REQUEST.ordinal()) &&
						(type != PacketType.CONNECT_REQUEST_2.ordinal())) {
					cs = new RawPacket(type, sequence, packetBody);
				} else {
					cs = new ClientSession(type, sequence, packetBody,
							null, null);
				}

				//deserialize in the appropriate packet type
				Packet p = Packet.create(PacketType.TYPES[type]);

				try {
					//internal and connect request packets use the extended decoder
					if ((p.type == PacketType.PLAYER_SESSION_STATS_UPDATE_INTERNAL) ||
							(p.type == PacketType.PLAYER_WS_ACCOUNT_UPDATE_INTERNAL) ||
							(p.type == PacketType.CONNECT_REQUEST)) {
						p.decodeExtended(cs);
					} else {
						p.decode(cs);
					}
				} catch (Exception e) {
					// A decode failure is logged, and the packet is still dispatched below.
					Logger.logException(Level.SEVERE, "Exception occurred parsing " + type, e, true);
				}

                // Connect requests go through handleConnectRequest, which assigns ids before
                // passing them to the room.
                if (p.type == PacketType.CONNECT_REQUEST) {
                    ConnectRequestPacket crp = (ConnectRequestPacket) p;
                    handleConnectRequest(crp);

                    return;
                }

				gameSession.receivePacket(p);

				return;
			}

			//if none of the packets match, we ignore it.
			if (lobby == null || (!GameClient.isHandledMessage(type) && !GameClient.isRealtimeMessage(type)))
				return;

			// Only types the client handles or treats as realtime reach this point.
			int sequence = 0;
			int dataOffset = 1;

			// These types carry the same 4-byte sequence after the type byte. All other types
			// start their body at byte 1.
			if ((type == PacketType.JOIN_RESULT.ordinal()) || (type == PacketType.CONNECT_RESULT.ordinal()) ||
					(type == PacketType.CLIENT_PREFERENCES.ordinal()) || (type == PacketType.CONNECT_RESULT_2.ordinal()) ||
					(type == PacketType.GAME_CHAT_MESSAGE.ordinal()) || (type == PacketType.GROUP_CHAT_MESSAGE.ordinal()) ||
					(type == PacketType.SESSION_STATS.ordinal()) || (type == PacketType.VOICE_CONTROL.ordinal()) ||
					(type == PacketType.VOICE_DATA.ordinal())) {
				sequence = (0xff000000 & (data[1] << 24)) + (0xff0000 & (data[2] << 16)) +
						(0xff00 & (data[3] << 8)) + (0xff & (data[4] << 0));

				dataOffset = 5;
			}

			byte[] packetBody = new byte[readLen - dataOffset];
			System.arraycopy(data, dataOffset, packetBody, 0, packetBody.length);

			RawPacket record = new RawPacket(type, sequence, packetBody);

			try {
				// Connect results are consumed here and update the stored ids; results that fail
				// to decode are dropped. Other types go to lobby.onRawPacket.
				if (type == PacketType.CONNECT_RESULT.ordinal()) {
					//handle previous connection result
					ConnectResult cr = new ConnectResult();
					if (cr.decode(record)) {
						onConnectResult(cr);
					}
				} else if (type == PacketType.CONNECT_RESULT_2.ordinal()) {
					//handle updated connection result (for client)
					ConnectDetailsResult cr = new ConnectDetailsResult();
					if (cr.decode(record)) {
						onConnectResult2(cr);
					}
				} else {
					//pass the packet to the client code
					lobby.onRawPacket(record);
				}
			} catch (Exception e) {
				Logger.logException(Level.SEVERE, "Exception occurred handling " + type, e, true);
			}

		} catch (Exception e) {
			// Any failure, including a too-short array, is logged and the packet is dropped.
			Logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	public synchronized void writeBoolean(boolean v) {
		//no-op
	}

	/**
	 * Each value sent is recorded for round-trip timing.
	 */
	@Override
	public void writeByte(byte value) {
		//for ping tracking
		ackTracker.markSent(value);
	}

	/**
	 * A packet for the lobby's own player (the endpoint id the room gave it) is looped back
	 * locally. If a relay is set, the packet is also forwarded.
	 */
	@Override
	public void sendTo(byte[] data, Endpoint endpoint) {
		//we write all client's packets to ourself
		if (lobby != null && (endpoint.endpointId == lobby.getPlayerId()))
			handlePacket(data, false);

		if (relay != null)
			relay.sendTo(data, endpoint);
	}

	/**
	 * When there is no room, written data is dropped.
	 */
	@Override
	public void writeBytes(byte[] data) {
		//data written here is handled locally instead of being sent
		if (gameSession != null)
			handlePacket(data, true);
	}

	@Override
	public synchronized ConnectionState getConnectionState() {
		//we are always 'connected'
		return ConnectionState.CONNECTED;
	}

	@Override
	public int readInt() {
		//used to get ping
		return ackTracker.getPing();
	}

	@Override
	public int readUnsignedShort() {
		return sessionId;
	}

	@Override
	public int readUnsignedByte() {
		return clientId;
	}

	@Override
	public int available() {
		return roomId;
	}

	/**
	 * Works like sendTo for each target, so each matching target causes one local delivery.
	 */
	@Override
	public void broadcast(byte[] data, Iterable<Endpoint> targets) {
		for (Endpoint endpoint : targets) {
			//we write all client's packets to ourself
			if (lobby != null && (endpoint.endpointId == lobby.getPlayerId()))
				handlePacket(data, false);

			if (relay != null)
				relay.sendTo(data, endpoint);
		}
	}

	/**
	 * @return The ping for this connection.
	 */
	@Override
	public long readLong() {
		return ackTracker.averageRtt();
	}

	/**
	 * Incoming data takes the same path as writeBytes.
	 */
	@Override
	public void readInto(byte[] buffer, NodeLevel outLevel) {
		//pass data to handlers
		writeBytes(buffer);
	}
}
