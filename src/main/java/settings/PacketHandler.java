/*
 * Routes raw byte packets to three optional listeners: the session, the game connection and the
 * chat client. Session bytes come in through writeBytes and sendRequest, and endpoint bytes
 * through collectItems and decodeInto; all of them go through handlePacket. That method reads the
 * opcode from byte 0, strips a one-byte or five-byte header and decodes the rest into a packet for
 * the matching listener. Room id, player id and sequence are shared state, set from init replies
 * and state packets and read through the buffer accessors. sessionListener must be set before
 * traffic that reaches sendRequest or handleReply, since those call it without a null check.
 */
package settings;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import app.async.ClientState;
import app.game.ClientInfo;
import app.game.Effect;
import app.game.GameRoom;
import app.game.ServerConnection;
import app.packet2.BasePacket;
import app.packet2.Endpoint;
import app.packet2.Frame;
import app.packet2.InitPacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketCodec;
import app.packet2.PacketWriter;
import app.packet2.Position;
import app.packet2.RawPacket;
import app.packet2.StatePacket;
import app.packet2.Summary;
import app.packet2.TransferStats;

import net.ChatClient;

public final class PacketHandler implements PacketCodec, PacketBuffer {
   /**
    * Shared counter, drawn twice by each sendRequest to number the outgoing header.
    */
   public final AtomicInteger counter;
   /**
    * Records opcode-22 receipts and writeByte sends; readLong and writerIndex read its value and
    * count.
    */
   public final TransferStats packetBuffer = new TransferStats();
   public GameRoom sessionListener = null;
   public ServerConnection gameListener = null;
   public ChatClient chatListener = null;
   /**
    * roomId, playerId and sequence are set by handleReply and by opcode 1 state packets.
    */
   public int roomId = 0;
   public int playerId = 0;
   public int sequence = 0;

   public PacketHandler(final AtomicInteger counter) {
      super();
      this.counter = counter;
   }

   @Override
   public final synchronized void setFlag(final boolean flag) {
   }

   @Override
   public final void collectItems(final Collection endpoints, final byte[] data) {
      // Game frames are taken only from an endpoint whose id equals the game connection's seq. The
      // chat client gets the bytes once per endpoint, so the same data reaches it several times
      // when several endpoints are passed.
      for (final Endpoint endpoint : (Collection<Endpoint>) endpoints) {
         final ServerConnection game = this.gameListener;
         if (game != null && endpoint.id == game.getSeq()) {
            this.handlePacket(data, false);
         }

         final ChatClient chat = this.chatListener;
         if (chat != null) {
            ((PacketCodec) chat).decodeInto(data, endpoint);
         }
      }
   }

   @Override
   public final void writeBytes(final byte[] data) {
      // Bytes written here count as session input; with no session listener they are dropped.
      if (this.sessionListener != null) {
         this.handlePacket(data, true);
      }
   }

   @Override
   public final void decodeInto(final byte[] data, final Endpoint endpoint) {
      // Single-endpoint form of collectItems, with the same matching rules.
      final ServerConnection game = this.gameListener;
      if (game != null && endpoint.id == game.getSeq()) {
         this.handlePacket(data, false);
      }

      final ChatClient chat = this.chatListener;
      if (chat != null) {
         ((PacketCodec) chat).decodeInto(data, endpoint);
      }
   }

   @Override
   public final synchronized ClientState getHeader() {
      // Returns DEFAULT whatever has been received.
      return ClientState.DEFAULT;
   }

   public final void sendRequest(final Summary summary) {
      final ClientInfo info = summary.info;
      // The two draws give consecutive numbers: with the counter at 7, id becomes 7, bytesSent 8,
      // and the counter ends at 9.
      info.header.id = this.counter.getAndIncrement();
      info.header.bytesSent = this.counter.getAndIncrement();
      info.header.retries = summary.id;
      info.header.version = summary.version;
      // The session listener sees the summary before the init packet is encoded.
      this.sessionListener.onPacket(summary);
      final PacketWriter writer = new PacketWriter();
      // The encoded init packet goes back through handlePacket as session input, so it is routed
      // like any other session bytes.
      this.handlePacket(InitPacket.encode(info.header.retries, info.header.bytesSent, info.header.id, writer), true);
   }

   /**
    * Synchronized like the opcode 1 block in handlePacket, so neither path can overwrite the ids
    * while the other is updating them.
    */
   public final synchronized void handleReply(final InitPacket reply) {
      final int room = reply.roomId;
      this.roomId = room;
      final int player = reply.playerId;
      this.playerId = player;
      final int seq = reply.sequence;
      this.sequence = seq;
      final Position position = new Position();
      position.roomId = room;
      // Position reuses x for the player id and y for the sequence.
      position.x = player;
      position.y = seq;
      position.source = new RawPacket((byte)80, room, null);
      this.sessionListener.onPacket(position);
   }

   public final void handlePacket(final byte[] data, final boolean fromSession) {
      try {
         final int length = data.length;
         // An empty array throws here, and the outer catch swallows it, so the packet is ignored.
         final byte opcode = data[0];
         if (opcode == 22) {
            // Opcode 22 needs a second byte, which is marked received before any routing; the
            // packet is then still offered to the game branch.
            this.packetBuffer.markReceived(data[1]);
         }

         // Only session input with a listener is checked against this list; other opcodes fall
         // through to the game branch even when they came from the session.
         if (fromSession && this.sessionListener != null) {
            final boolean sessionOpcode;
            switch (opcode) {
               case 2:
               case 4:
               case 6:
               case 7:
               case 8:
               case 10:
               case 16:
               case 40:
               case 43:
               case 55:
               case 56:
               case 91:
               case 96:
               case 97:
               case 106:
               case 107:
               case 108:
               case 118:
                  sessionOpcode = true;
                  break;
               default:
                  sessionOpcode = false;
                  break;
            }
            if (sessionOpcode) {
               // big-endian id in bytes 1 to 4, payload after it
               final int packetId = (data[1] << 24 & ~0xffffff) + (data[2] << 16 & 0xff0000) + (data[3] << 8 & 0xff00)
                  + (data[4] & 0xff);
               final int payloadLength = length - 5;
               final byte[] payload = new byte[payloadLength];
               System.arraycopy(data, 5, payload, 0, payloadLength);
               final Frame frame;
               // Of the session opcodes, only 6 passes this test, so opcode 6 alone is wrapped as
               // a RawPacket.
               if (opcode != 3 && opcode != 6 && opcode != 80) {
                  frame = new Frame(opcode, packetId, payload);
               } else {
                  frame = new RawPacket(opcode, packetId, payload);
               }
               final BasePacket packet = BasePacket.create(opcode);
               // An opcode that BasePacket.create does not know ends in a NullPointerException
               // here, and the outer catch absorbs it.
               Objects.requireNonNull(packet);
               try {
                  final byte packetOpcode = packet.opcode;
                  // Opcodes 42, 43 and 6 use decodeFull; the rest use decode.
                  if (packetOpcode != 42 && packetOpcode != 43 && packetOpcode != 6) {
                     packet.decode(frame);
                  } else {
                     packet.decodeFull(frame);
                  }
               } catch (Exception e) {
                  // A decode failure is swallowed, so the partly decoded packet is still delivered
                  // below.
                  Level level = Level.SEVERE;
               }
               if (packet.opcode == 6) {
                  // Summary packets go to sendRequest, which passes them to the listener itself
                  // and then sends the init packet.
                  this.sendRequest((Summary) packet);
                  return;
               }
               this.sessionListener.onPacket(packet);
               return;
            }
         }

         if (this.gameListener != null
            && (ServerConnection.acceptsOpcode(opcode) || opcode == 8 || opcode == 22 || opcode == 96 || opcode == 105 || opcode == 109)) {
            final int packetId;
            final int offset;
            // These nine opcodes carry a four-byte id after the opcode; all others have a one-byte
            // header and id 0. For example, a 10-byte opcode 96 packet yields a 9-byte payload.
            if (opcode != 11 && opcode != 81 && opcode != 15 && opcode != 1 && opcode != 8 && opcode != 104 && opcode != 105
               && opcode != 107 && opcode != 108) {
               packetId = 0;
               offset = 1;
            } else {
               packetId = (data[1] << 24 & ~0xffffff) + (data[2] << 16 & 0xff0000) + (data[3] << 8 & 0xff00) + (data[4] & 0xff);
               offset = 5;
            }
            final int payloadLength = length - offset;
            final byte[] payload = new byte[payloadLength];
            System.arraycopy(data, offset, payload, 0, payloadLength);
            final Frame frame = new Frame(opcode, packetId, payload);
            try {
               if (opcode == 81) {
                  // Opcode 81 is an init reply; handleReply stores its ids and tells the session.
                  final InitPacket reply = new InitPacket(1);
                  reply.decode(frame);
                  this.handleReply(reply);
               } else if (opcode == 1) {
                  final StatePacket statePacket = new StatePacket();
                  statePacket.decode(frame);
                  // The lock makes the id update and applyState one step relative to handleReply.
                  synchronized (this) {
                     final Effect result = statePacket.result;
                     final Effect expected = Effect.DEFAULT;
                     // A DEFAULT result stores the new room and player ids, and any other result
                     // marks the game as changed instead; applyState runs in both cases.
                     if (result == expected) {
                        this.roomId = statePacket.roomId;
                        this.playerId = statePacket.playerId;
                     }
                     if (result != expected) {
                        this.gameListener.markChanged(true);
                     }
                     this.gameListener.applyState(statePacket);
                  }
               } else {
                  this.gameListener.handleFrame(frame);
               }
            } catch (Exception e) {
               Level level = Level.SEVERE;
            }
         }
      } catch (Exception e) {
         Level level = Level.SEVERE;
         e.getMessage();
      }
   }

   /**
    * The accessors return the stored fields: remaining gives the sequence, capacity the room id
    * and readerIndex the player id.
    */
   @Override
   public final int remaining() {
      return this.sequence;
   }

   @Override
   public final int capacity() {
      return this.roomId;
   }

   @Override
   public final void writeByte(final byte value) {
      this.packetBuffer.markSent(value);
   }

   @Override
   public final long readLong() {
      return this.packetBuffer.getValue();
   }

   @Override
   public final int readerIndex() {
      return this.playerId;
   }

   @Override
   public final int writerIndex() {
      return this.packetBuffer.count;
   }
}
