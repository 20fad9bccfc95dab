/*
 * Holds one player's mutable settings as public fields with defaults: equipped cosmetics, a
 * pending skin, zoom, score counters, status flags and two pet slots.
 */
package settings;

import app.game.Avatar;
import app.game.Emblem;
import app.game.ItemType2;
import app.game.TimeUtil;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;

public final class PlayerConfig
{
    public String name = "---";
    public Avatar skin = Avatar.DEFAULT;
    public float zoom = 0;
    public Terrain ejectSkin = Terrain.NONE;
    public TerrainType hat = TerrainType.DEFAULT;
    public Skin particle = Skin.NONE;
    public ItemType2 halo = ItemType2.NONE;

    public Avatar pendingSkin = Avatar.DEFAULT;

    /**
     * Clamps zoom to the range 0 to 10, so 12.5 becomes 10 and -1 becomes 0; writing the field
     * directly skips the clamp.
     */
    public void setZoom(float zoom) { this.zoom = zoom < 0 ? 0 : (zoom > 10 ? 10 : zoom); }

    public int score = 0;
    public int kills = 0;
    public int deaths = 0;
    public int lives = 0;
    public int level = 0;
    public int tagId = TimeUtil.normalizeId(-1);
    public boolean visible = true;
    public boolean muted = false;
    public boolean hidden = false;
    public boolean dead = false;
    public boolean spectator = false;
    public boolean ready = false;

    public Emblem pet = Emblem.NONE;
    public Emblem secondPet = Emblem.NONE;

    /**
     * These static setters take the target config explicitly, and a null config throws
     * NullPointerException.
     */
    public static void setPet(PlayerConfig config, Emblem pet) { config.pet = pet; }

    public static void setSecondPet(PlayerConfig config, Emblem secondPet) { config.secondPet = secondPet; }
}
