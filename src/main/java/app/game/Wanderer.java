/*
 * Tracks an object that sits at its faction's position until a unit takes it, then takes that
 * unit's route point. attachTo and detach keep host and unit.wanderer paired, and detach records
 * the former host. reset returns the object to the faction's position and drops both host links.
 */
package app.game;

import app.packet.OpcodePacket;
import java.util.Random;

public class Wanderer extends Body {
    public static final float SIZE = Faction.BASE_SIZE;
    public Faction world;
    public Kind kind;
    public float spread;
    public Unit host;
    public Unit lastHost;
    public boolean released;
    public Config route;
    public float timer;
    public boolean idle;

    public Wanderer() {
        this.idle = true;
        this.timer = 0;
        this.released = true;
    }

    public Wanderer(Faction blob, Kind mode, Random rng, float spread) {
        this.idle = true;
        this.timer = 0;
        this.released = true;
        this.world = blob;
        this.kind = mode;
        this.spread = spread;
        this.reset(rng);
    }

    public final void reset(Random rng) {
        float x = world.posX;
        // In SOCCER mode y is random in [0, spread), while other kinds use the faction's y; world
        // and kind must already be set.
        float y = kind == Kind.SOCCER ? rng.nextFloat() * this.spread : world.posY;
        this.reset(x, y, SIZE);
        this.released = true;
        this.velX = 0f;
        this.velY = 0f;
        this.idle = true;
        this.timer = 0f;
        this.detach(false);
        // detach has just stored the old host here, so it is cleared to forget it.
        this.lastHost = null;
    }

    public void detach(boolean applyPenalty) {
        Unit h = host;

        if (h != null) {
            h.wanderer = null;
            // Wanderer2 instances never get the penalty; CTF sets dashTime to 3, SOCCER to 1.5,
            // and other kinds leave it unchanged.
            if (applyPenalty && !(this instanceof Wanderer2)) {
                Kind k = this.kind;
                if (k == Kind.CTF) {
                    h.dashTime = 3f;
                }
                if (k == Kind.SOCCER) {
                    h.dashTime = 1.5f;
                }
            }
        }

        // This is set even when there is no host, which makes lastHost null.
        this.lastHost = h;
        this.host = null;
        this.route = null;
        this.timer = 0f;
    }

    public void attachTo(Unit unit, Config route) {
        // Detaching first clears any previous host's link before the new pairing is made.
        this.detach(false);
        this.host = unit;
        this.route = route;
        this.posX = route.posX;
        this.posY = route.posY;
        this.velX = 0f;
        this.velY = 0f;
        this.idle = false;
        this.timer = 0f;
        this.released = false;
        unit.wanderer = this;
        unit.eventLog.add(new OpcodePacket(4));
    }
}
