package app.descriptor.typed;

/**
 * A push message queued for the UI: name holds the notification's body text, and each subclass
 * carries the data of one kind of message (mail, skin review, clan answer).
 */
public abstract class Field {
    public final String name;

    protected Field(String name) {
        this.name = name;
    }
}
