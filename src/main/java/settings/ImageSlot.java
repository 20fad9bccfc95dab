package settings;

public class ImageSlot {
}
