package settings;

public class ServerEntry {
}
