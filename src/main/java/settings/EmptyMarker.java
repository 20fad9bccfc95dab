/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package settings;

public interface EmptyMarker {
}
