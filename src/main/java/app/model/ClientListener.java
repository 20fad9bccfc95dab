package app.model;

public class ClientListener {
}
