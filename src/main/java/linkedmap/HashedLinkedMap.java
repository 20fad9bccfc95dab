/*
 * Adds a HashMap index from key to node so findNode, and through it put, remove and previousEntry,
 * avoid walking the list. Each add and remove keeps the index in step with the list.
 */
package linkedmap;

import java.util.HashMap;
import java.util.Map.Entry;

public class HashedLinkedMap<K, V> extends LinkedMap<K, V>
{
	private HashMap<K, Node<K, V>> index = new HashMap<>();
	
	@Override
	public V put(K key, V value)
	{
		Node<K, V> node = this.findNode(key);
		if(node != null)
			return node.value;
		
		this.index.put(key, this.addNode(key, value));
		return null;
	}
	
	@Override
	public V remove(K key)
	{
		V v = super.remove(key);
		this.index.remove(key);
		
		return v;
	}
	
	public Entry<K, V> previousEntry(K key)
	{
		if(this.contains(key))
			return this.index.get(key).prev;
		
		return null;
	}
	
	public boolean contains(K key)
	{
		return this.index.containsKey(key);
	}
	
	@Override
	protected Node<K, V> findNode(K key)
	{
		return this.index.get(key);
	}
}
