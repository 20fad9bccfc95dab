/*
 * Synchronized one-to-one map stored as two HashMaps, forward from key to value and reverse from
 * value to key; put updates both together so lookups work in either direction.
 */
package app.game;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BiMap<K, V>
{
    private final Map<K, V> forward;
    private final Map<V, K> reverse;
    
    public BiMap() {
        super();
        this.forward = new HashMap<K, V>();
        this.reverse = new HashMap<V, K>();
    }
    
    public synchronized void put(final K key, final V value) {
        if (this.forward.containsKey(key)) {
            // Keeps pairs unique: with a→1 and b→2, put(a, 2) drops a→1 and b→2, then stores a↔2.
            this.reverse.remove(this.forward.remove(key));
        }
        if (this.reverse.containsKey(value)) {
            this.forward.remove(this.reverse.remove(value));
        }
        this.forward.put(key, value);
        this.reverse.put(value, key);
    }
    
    public synchronized K keyOf(final V value) {
        return this.reverse.get(value);
    }
    
    public synchronized V get(final K key) {
        return this.forward.get(key);
    }
    
    public synchronized Collection<V> values() {
        // Returns the reverse map's key set view itself, so it reflects later puts.
        return this.reverse.keySet();
    }
}
