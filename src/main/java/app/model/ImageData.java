package app.model;

/** A name with its colours, such as a clan that invited the player. */
public class ImageData {
    public String text = "";
    public byte[] data = new byte[0];
}
