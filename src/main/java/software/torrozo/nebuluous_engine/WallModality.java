/*
 * Declares three wall modalities, OPEN, A and B, with no fields or methods.
 */
package software.torrozo.nebuluous_engine;

public enum WallModality {
    OPEN,
    A,
    B
}
