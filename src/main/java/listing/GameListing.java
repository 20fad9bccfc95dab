package listing;

/** A tournament participant: account id, name and name colours. */
public class GameListing {
    public int id;
    public String name = "";
    public byte[] colors = new byte[0];
}
