package app.model;

public class PendingImage {
}
