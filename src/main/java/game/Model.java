package game;

import java.util.Random;

/** Values that the app draws once per run: seed varies the pictures picked by GameUtils.rollSeededValue. */
public final class Model {
    public static int seed = new Random().nextInt();

    private Model() {
    }
}
