package net.ixvevel;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.PresenceStatus;
import app.game.Theme;
import app.packet2.RawPacket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import logging.Logger;

/**
 * The online client's connection: one packet a datagram over a DatagramSocket to the server that
 * connect() is given (GameClient takes the address from the settings). The handshake is the LAN
 * client's: CONNECT_REQUEST, CONNECT_RESULT, CONNECT_REQUEST_2, CONNECT_RESULT_2. The ByteStream
 * accessors map as in app.net.GameClient: readUnsignedShort is the client id, readUnsignedByte the
 * room id, available the slot, readInt the ping and readLong the average round trip.
 */
public class UdpClient implements ByteStream {
	public static boolean debugLogging = false;
	public static boolean debugPackets = false;

	private PacketListener listener;
	private final PingTracker statsTracker = new PingTracker();
	private ConnectionState state = ConnectionState.DISCONNECTED;
	private DatagramSocket socket = null;
	private Thread readThread = null;
	private Timer keepAliveTimer = null;
	private int clientId = 0;
	private int roomId = 0;
	private int slot = 0;

	public UdpClient(PacketListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the socket to address:port and sends the connect request built from the arguments.
	 * Returns false when a connection is already under way or the socket can't be opened.
	 */
	public synchronized boolean connect(String address, int port, PacketListener listener, int gameMode, int connectMode,
			int gameId, String lobbyKey, PresenceStatus presence, short version, boolean isSolo, String playerName,
			Theme theme, ItemEffect effect, byte[] skinData, Avatar aura, Avatar set, float viewFactor,
			EjectType ejectType, int banCount, int muteCount, byte primaryStyle, int favorite, String chatPrefix,
			Hat hat, int scenery, Halo halo, byte secondaryStyle, String chatColor, int weather, int zoomLevel,
			ParticleType particle, byte[] extraData) {
		if (state != ConnectionState.DISCONNECTED) {
			return false;
		}

		this.listener = listener;
		statsTracker.reset();
		clientId = (int) (System.nanoTime() & 0x7FFFFFFF) | 1;
		roomId = 0;
		slot = 0;
		try {
			DatagramSocket s = new DatagramSocket();
			s.connect(InetAddress.getByName(address), port);
			socket = s;
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Could not open connection to " + address + ":" + port, e);
			return false;
		}

		state = ConnectionState.CONNECTING;
		final DatagramSocket s = socket;
		readThread = new Thread(() -> readLoop(s), "UDPC");
		readThread.start();
		writeBytes(ConnectRequestPacket.encode(new PacketWriter(), clientId, gameMode, connectMode, gameId, lobbyKey,
				presence, version, isSolo, playerName, theme, effect, skinData, aura, set, viewFactor, ejectType,
				banCount, muteCount, primaryStyle, favorite, chatPrefix, hat, scenery, halo, secondaryStyle,
				chatColor, weather, zoomLevel, particle, extraData));
		return true;
	}

	private void readLoop(DatagramSocket s) {
		byte[] buffer = new byte[8192];
		while (!s.isClosed()) {
			DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(datagram);
			} catch (Exception e) {
				if (!s.isClosed()) {
					Logger.log(Level.WARNING, "UDP receive failed. " + e, e);
					close(true);
				}
				break;
			}
			if (datagram.getLength() == 0) {
				continue;
			}
			try {
				onDatagram(toRawPacket(datagram.getData(), datagram.getLength()));
			} catch (Exception e) {
				Logger.log(Level.SEVERE, "Exception occurred handling a packet. " + e, e);
			}
		}
	}

	/**
	 * The type byte, then for the types that carry one the 4-byte request id, then the payload.
	 */
	public static RawPacket toRawPacket(byte[] data, int length) {
		int type = data[0] & 0xFF;
		if (type == PacketType.CLAN_CHAT_MESSAGE.ordinal() || type == PacketType.CONNECT_RESULT.ordinal()
				|| type == PacketType.CONNECT_RESULT_2.ordinal() || type == PacketType.DISCONNECT.ordinal()
				|| type == PacketType.FRIEND_CHAT_MESAGE.ordinal() || type == PacketType.JOIN_RESULT.ordinal()
				|| type == PacketType.CLIENT_PREFERENCES.ordinal() || type == PacketType.PRIVATE_CHAT_MESSAGE.ordinal()
				|| type == PacketType.PUBLIC_CHAT_MESSAGE.ordinal() || type == PacketType.GAME_CHAT_MESSAGE.ordinal()
				|| type == PacketType.GROUP_CHAT_MESSAGE.ordinal() || type == PacketType.SESSION_STATS.ordinal()
				|| type == PacketType.VOICE_CONTROL.ordinal() || type == PacketType.VOICE_DATA.ordinal()) {
			int requestId = (data[1] & 0xFF) << 24 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
			byte[] payload = new byte[length - 5];
			System.arraycopy(data, 5, payload, 0, payload.length);
			return new RawPacket(type, requestId, payload);
		}
		byte[] payload = new byte[length - 1];
		System.arraycopy(data, 1, payload, 0, payload.length);
		return new RawPacket(type, 0, payload);
	}

	private void onDatagram(RawPacket message) throws Exception {
		int type = message.typeId;
		if (debugPackets) {
			Logger.log(Level.INFO, "UDP in: " + (type < PacketType.values().length ? PacketType.values()[type] : type));
		}
		if (type == PacketType.GAME_UPDATE.ordinal() && message.data.length > 0) {
			statsTracker.markReceived(message.data[0]);
		}

		if (type == PacketType.CONNECT_RESULT.ordinal()) {
			ConnectResult result = new ConnectResult();
			if (result.decode(message)) {
				synchronized (this) {
					roomId = result.requestId;
					slot = result.serverId;
				}
				writeBytes(ConnectRequestTwoPacket.encode(new PacketWriter(), roomId, slot, clientId));
			}
		} else if (type == PacketType.CONNECT_RESULT_2.ordinal()) {
			ConnectDetailsResult result = new ConnectDetailsResult();
			if (!result.decode(message) || result.requestId != clientId) {
				return;
			}
			if (result.status == ConnectStatusCode.SUCCESS) {
				synchronized (this) {
					roomId = result.nodeId;
					slot = result.sessionId;
					state = ConnectionState.CONNECTED;
				}
				startKeepAlive();
			}
			listener.onPacket(result);
			if (result.status != ConnectStatusCode.SUCCESS) {
				close(false);
			}
		} else if (type == PacketType.DISCONNECT.ordinal()) {
			DisconnectPacket packet = new DisconnectPacket();
			if (packet.decode(message)) {
				close(true);
			}
		} else {
			listener.onRawPacket(message);
		}
	}

	/** A keep-alive every 500 ms while connected, so the server keeps the session. */
	private synchronized void startKeepAlive() {
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
		}
		keepAliveTimer = new Timer();
		keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				writeBytes(KeepAlivePacket.writeKeepAlive(new PacketWriter(), clientId, slot, roomId, 0));
			}
		}, 0L, 500L);
	}

	private void close(boolean notify) {
		synchronized (this) {
			if (state == ConnectionState.DISCONNECTED) {
				return;
			}
			state = ConnectionState.DISCONNECTED;
			if (keepAliveTimer != null) {
				keepAliveTimer.cancel();
				keepAliveTimer = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (debugLogging) {
				Logger.log(Level.INFO, "UDP connection closed.");
			}
		}
		if (notify) {
			listener.onConnectionLost();
		}
	}

	/** Disconnects, telling the server first when connected; notify tells the listener. */
	@Override
	public void writeBoolean(boolean notify) {
		if (getConnectionState() == ConnectionState.CONNECTED) {
			writeBytes(DisconnectPacket.encode(new PacketWriter(), available(), readUnsignedByte(), readUnsignedShort()));
		}
		close(notify);
	}

	@Override
	public void writeByte(byte value) {
		statsTracker.markSent(value);
	}

	@Override
	public void writeBytes(byte[] data) {
		DatagramSocket s = socket;
		if (s == null || data == null) {
			return;
		}
		try {
			s.send(new DatagramPacket(data, data.length));
			if (debugPackets) {
				Logger.log(Level.INFO, "UDP out: " + PacketType.values()[data[0] & 0xFF] + " " + data.length + " bytes");
			}
		} catch (Exception e) {
			if (debugLogging) {
				Logger.log(Level.WARNING, "UDP send failed. " + e, e);
			}
		}
	}

	@Override
	public synchronized ConnectionState getConnectionState() {
		return state;
	}

	@Override
	public int readInt() {
		return statsTracker.getPing();
	}

	@Override
	public synchronized int readUnsignedShort() {
		return clientId;
	}

	@Override
	public synchronized int readUnsignedByte() {
		return roomId;
	}

	@Override
	public synchronized int available() {
		return slot;
	}

	@Override
	public long readLong() {
		return statsTracker.averageRtt();
	}

	@Override
	public void readInto(byte[] buffer, NodeLevel level) {
		writeBytes(buffer);
	}
}
