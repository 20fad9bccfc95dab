/*
 * Keeps key/value pairs in insertion order as a doubly linked list and looks keys up by walking
 * from the head. put never replaces: an existing key keeps its value, and that value is returned.
 * Each iterator it hands out is registered in a weak map and is told of every removal before the
 * node is unlinked, so iteration continues across removals instead of failing.
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class LinkedMap<K, V> implements Iterable<Entry<K, V>>
{
	/**
	 * Immutable entry. equals, hashCode and key lookup call methods on the key and value, so both
	 * must be non-null.
	 */
	static class Node<K, V> implements Entry<K, V>
	{
		final K key;
		final V value;
		
		Node<K, V> next;
		Node<K, V> prev;
		
		Node(K key, V value)
		{
			this.key = key;
			this.value = value;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(o == this)
				return true;
			
			if(!(o instanceof Node))
				return false;
			
			Node<?, ?> no = (Node<?, ?>)o;
			if(!this.key.equals(no.key) || !this.value.equals(no.value))
				return false;
			
			return true;
		}
		
		public K getKey()
		{
			return this.key;
		}
		
		public V getValue()
		{
			return this.value;
		}
		
		@Override
		public int hashCode()
		{
			return this.key.hashCode() ^ this.value.hashCode();
		}
		
		public V setValue(V o)
		{
			throw new UnsupportedOperationException("An entry modification is not supported");
		}
		
		@Override
		public String toString()
		{
			return this.key + "=" + this.value;
		}
	}
	
	Node<K, V> head;
	private Node<K, V> tail;
	
	/**
	 * Live iterators acting as removal listeners; only the keys matter, and weak keys let
	 * unreferenced iterators be collected.
	 */
	private WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
	private int count = 0;
	
	/**
	 * If the key is present, returns its existing value unchanged; otherwise appends the pair and
	 * returns null.
	 */
	public V put(K key, V value)
	{
		Node<K, V> node = this.findNode(key);
		if(node != null)
			return node.value;
		
		this.addNode(key, value);
		return null;
	}
	
	public V remove(K key)
	{
		Node<K, V> node = this.findNode(key);
		if(node == null)
			return null;
		
		this.count--;
		
		// Listeners run while the node is still linked, because they step from it to its
		// neighbours.
		if(!this.iterators.isEmpty())
		{
			for(RemovalListener<K, V> listener : this.iterators.keySet())
				listener.onRemove(node);
		}
		
		// remove node
		Node<K, V> prev = node.prev;
		if(prev != null)
			prev.next = node.next;
		else
			this.head = node.next;
		
		Node<K, V> next = node.next;
		if(next != null)
			next.prev = prev;
		else
			this.tail = prev;
		
		node.next = null;
		node.prev = null;
		
		return node.value;
	}
	
	/**
	 * Walks from the tail back to the head.
	 */
	public Iterator<Entry<K, V>> reverseIterator()
	{
		ReverseIterator<K, V> iter = new ReverseIterator<>(this.tail, this.head);
		this.iterators.put(iter, false);
		
		return iter;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean equals(Object o)
	{
		if(o == this)
			return true;
		
		if(!(o instanceof LinkedMap))
			return false;
		
		LinkedMap<?, ?> map = (LinkedMap<?, ?>)o;
		if(this.size() != map.size())
			return false;
		
		// Compares entries pairwise in order, so equal maps must also share the same insertion
		// order.
		Iterator<Entry<K, V>> iter1 = this.iterator();
		Iterator iter2 = map.iterator();
		
		while(iter1.hasNext() && iter2.hasNext())
		{
			Entry<K, V> e1 = iter1.next();
			Object e2 = iter2.next();
			
			if(!(e1 == null ? e2 == null : e1.equals(e2)))
				return false;
		}
		
		return !iter1.hasNext() && !iter2.hasNext();
	}
	
	@Override
	public int hashCode()
	{
		int i = 0;
		for(Entry<K, V> p : this)
			i += p.hashCode();
		
		return i;
	}

	@Override
	public Iterator<Entry<K, V>> iterator()
	{
		ForwardIterator<K, V> iter = new ForwardIterator<>(this.head, this.tail);
		this.iterators.put(iter, false);
		
		return iter;
	}
	
	public Entry<K, V> getHead()
	{
		return this.head;
	}
	
	/**
	 * Linear walk from the head that returns null when the key is absent; HashedLinkedMap
	 * overrides it with an index lookup.
	 */
	protected Node<K, V> findNode(K key)
	{
		Node<K, V> n = this.head;
		while(n != null && !n.key.equals(key))
			n = n.next;
		
		return n;
	}
	
	/**
	 * Unlike the other iterators, this one follows live links, so nodes appended after it is
	 * created are still reached.
	 */
	public NodeIterator nodeIterator()
	{
		NodeIterator iter = new NodeIterator();
		this.iterators.put(iter, false);
		
		return iter;
	}

	public int size()
	{
		return this.count;
	}
	
	public Entry<K, V> getTail()
	{
		return this.tail;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("[");
		Iterator<Entry<K, V>> iter = this.iterator();
		while(iter.hasNext())
		{
			Entry<K, V> e = iter.next();
			
			sb.append(e.toString());
			if(iter.hasNext())
				sb.append(", ");
		}
		
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * Appends at the tail and returns the new node so HashedLinkedMap can index it.
	 */
	protected Node<K, V> addNode(K key, V value)
	{
		Node<K, V> node = new Node<>(key, value);
		this.count++;
		
		if(this.tail == null)
		{
			this.head = node;
			this.tail = node;
			return node;
		}
		
		this.tail.next = node;
		node.prev = this.tail;
		
		this.tail = node;
		return node;
	}
	
	/**
	 * Ahead is prev and back is next, so removing the head pulls the bound toward the tail.
	 */
	private static class ReverseIterator<K, V> extends AbstractIterator<K, V>
	{
		ReverseIterator(Node<K, V> current, Node<K, V> limit)
		{
			super(current, limit);
		}
		
		@Override
		Node<K, V> stepBack(Node<K, V> node)
		{
			return node.next;
		}
		
		@Override
		Node<K, V> stepAhead(Node<K, V> node)
		{
			return node.prev;
		}
	}
	
	static class ForwardIterator<K, V> extends AbstractIterator<K, V>
	{
		ForwardIterator(Node<K, V> current, Node<K, V> limit)
		{
			super(current, limit);
		}
		
		@Override
		Node<K, V> stepBack(Node<K, V> node)
		{
			return node.prev;
		}
		
		@Override
		Node<K, V> stepAhead(Node<K, V> node)
		{
			return node.next;
		}
	}
	
	/**
	 * Returns nodes from current up to and including last. On a removal it moves current ahead
	 * past the removed node and pulls last back by one. For example, walking forward over A, B, C
	 * with current at B: removing C makes B the final node returned, and removing B moves current
	 * to C.
	 */
	private static abstract class AbstractIterator<K, V> implements Iterator<Entry<K, V>>, RemovalListener<K, V>
	{
		// current is the next node to return, last is the final node of the iteration
		Node<K, V> current;
		Node<K, V> last;
		
		AbstractIterator(Node<K, V> current, Node<K, V> limit)
		{
			this.last = limit;
			this.current = current;
		}
		
		private Node<K, V> advance()
		{
			// Reaching last, or having no bound, ends iteration after the current node.
			if(this.current == this.last || this.last == null)
				return null;
			
			return this.stepAhead(this.current);
		}
		
		abstract Node<K, V> stepBack(Node<K, V> n);
		
		abstract Node<K, V> stepAhead(Node<K, V> n);

		@Override
		public void onRemove(Node<K, V> node)
		{
			// Removing the only node left to visit ends iteration.
			if(this.last == node && node == this.current)
			{
				this.current = null;
				this.last = null;
			}
			
			// remove node
			if(this.last == node)
				this.last = stepBack(node);
			
			if(this.current == node)
				this.current = this.advance();
		}
		
		public Entry<K, V> next()
		{
			Node<K, V> n = this.current;
			this.current = this.advance();
			
			return n;
		}

		public boolean hasNext()
		{
			return this.current != null;
		}
	}
	
	/**
	 * Starts at the head on the first next, when started is true.
	 */
	private class NodeIterator implements Iterator<Entry<K, V>>, RemovalListener<K, V>
	{
		private Node<K, V> current;
		private boolean started = true;
		
		@Override
		public void onRemove(Node<K, V> node)
		{
			// When the current node is removed, current steps back to its predecessor so next
			// returns the following node; with no predecessor, iteration restarts from the head.
			if(node == this.current)
				this.started = (this.current = this.current.prev) == null;
		}
		
		public Entry<K, V> next()
		{
			if(this.started)
			{
				this.started = false;
				this.current = LinkedMap.this.head;
			}
			else
				this.current = (this.current != null ? this.current.next : null);
			
			return this.current;
		}

		public boolean hasNext()
		{
			if(this.started)
				return LinkedMap.this.head != null;
			
			// Once started, more nodes remain only if one follows current.
			return this.current != null && this.current.next != null;
		}
	}
	
	interface RemovalListener<K, V>
	{
		public void onRemove(Node<K, V> node);
	}
}
