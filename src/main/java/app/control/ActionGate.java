package app.control;

/** Asked before a lobby is joined; false refuses the join (the lobby browser checks the entered name). */
public interface ActionGate {
    boolean validate();
}
