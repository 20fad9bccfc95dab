package app.model;

public class WebpBitmap {
}
