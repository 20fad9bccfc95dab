package app.model;

public class ImageData {
}
