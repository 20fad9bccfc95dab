/*
 * Limits each peer's requests using a TimestampRing of past accepted times. A request is refused
 * if it would be the third within 1 s, the fifth within 10 s or the eleventh within 30 s. Refused
 * requests are not recorded and may send a PLEASE_WAIT reply.
 */
package app.throttle;

import net.ixvevel.Endpoint;
import net.ixvevel.JoinResultPacket;
import net.ixvevel.PacketListener2;
import net.ixvevel.PacketWriter;
import software.torrozo.nebuluous_engine.networking.JoinResult;

public class RequestThrottle {

    public static boolean tryAcquire(
            TimestampRing timestamps,
            long now,
            Endpoint peer,
            PacketListener2 listener,
            PacketWriter pw
    ) {
        // Offset -2 is the second-newest accepted time; for example, records at 4200 and 4600 with
        // now 5000 give 800 < 1000, so the request is refused.
        if (now - timestamps.timestampAt(-2) < 1000L) {
            notifyWait(timestamps, now, peer, listener, pw);
            return false;
        }

        if (now - timestamps.timestampAt(-4) < 10000L) {
            notifyWait(timestamps, now, peer, listener, pw);
            return false;
        }

        if (now - timestamps.timestampAt(-10) < 30000L) {
            notifyWait(timestamps, now, peer, listener, pw);
            return false;
        }

        timestamps.record(now);
        return true;
    }

    private static void notifyWait(
            TimestampRing timestamps,
            long now,
            Endpoint peer,
            PacketListener2 listener,
            PacketWriter pw
    ) {
        // Sends at most one PLEASE_WAIT per ring each second, however many requests are refused.
        if (now - timestamps.lastNotified < 1000) {
            return;
        }

        byte[] packet = JoinResultPacket.writeFailure(
                pw,
                peer.sequence,
                JoinResult.PLEASE_WAIT
        );

        listener.sendTo(packet, peer);
        timestamps.lastNotified = now;
    }

}
