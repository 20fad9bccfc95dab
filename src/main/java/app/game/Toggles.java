/*
 * Pair of boolean switches, enabled and visible, that both start false.
 */
package app.game;

public final class Toggles {
    public boolean enabled = false;
    public boolean visible = false;
}
