package sorting;

import java.util.Comparator;

import app.game.Emblem;
import app.game.ColoredCell;
import app.game.ItemType2;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;

/**
 * Orders the lists that have no favourites, with mode choosing the list: 12 terrains, 13 skins,
 * 14 item types, 15 terrain types and 16 emblems by id (catalogue order, as settings.ListCategory
 * sorts them), 17 the renderer's teams by the tiles they hold, most first.
 */
public final class Comparators implements Comparator {
    public final int mode;

    public Comparators(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o, Object o1) {
        switch (this.mode) {
            case 12:
                return ((Terrain) o).id - ((Terrain) o1).id;
            case 13:
                return ((Skin) o).id - ((Skin) o1).id;
            case 14:
                return ((ItemType2) o).id - ((ItemType2) o1).id;
            case 15:
                return ((TerrainType) o).id - ((TerrainType) o1).id;
            case 16:
                return ((Emblem) o).id - ((Emblem) o1).id;
            case 17:
                return ((ColoredCell) o1).tieBreak - ((ColoredCell) o).tieBreak;
            default:
                throw new IllegalArgumentException("sort mode " + this.mode);
        }
    }
}
