package teamarena;

public class PlayerEntry {
}
