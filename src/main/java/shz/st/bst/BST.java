package shz.st.bst;

import shz.queue.LLinkedQueue;

/**
 * Binary search tree
 */
public class BST<K extends Comparable<K>, V> {
	
	/**
	 * BST Node
	 */
	protected static class Node<K extends Comparable<K>, V> {
		
		public K key;
		public V val;
		public Node<K, V> left;
		public Node<K, V> right;
		public int size = 1;
		
		public Node(K key, V val) {
			this.key = key;
			this.val = val;
		}
		
	}
	
	protected Node<K, V> root;
	
	protected BST(K key, V val) {
		root = new Node<>(key, val);
	}
	
	public static <K extends Comparable<K>, V> BST<K, V> of(K key, V val) {
		if (key == null)
			throw new NullPointerException();
		
		return new BST<>(key, val);
	}
	
	public static <K extends Comparable<K>, V> BST<K, V> of(K key) {
		return of(key, null);
	}
	
	/**
	 * Returns the number of keys in the tree
	 */
	public final int size() {
		return size(root);
	}
	
	protected final int size(Node<K, V> x) {
		return x == null ? 0 : x.size;
	}
	
	/**
	 * Returns the number of keys less than or equal to the specified key.
	 */
	public final int sizeLe(K hi) {
		if (hi == null)
			throw new NullPointerException();
		
		return sizeLe(root, hi);
	}
	
	protected final int sizeLe(Node<K, V> x, K hi) {
		int res = 0;
		while (x != null) {
			if (hi.compareTo(x.key) < 0)
				x = x.left;
			else {
				res += 1 + size(x.left);
				x = x.right;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the number of keys greater than or equal to the specified key.
	 */
	public final int sizeGe(K lo) {
		if (lo == null)
			throw new NullPointerException();
		
		return sizeGe(root, lo);
	}
	
	protected final int sizeGe(Node<K, V> x, K lo) {
		int res = 0;
		while (x != null) {
			if (lo.compareTo(x.key) > 0)
				x = x.right;
			else {
				res += 1 + size(x.right);
				x = x.left;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the number of keys less than or equal to {@code hi} and greater than or equal to {@code lo}
	 */
	public final int size(K lo, K hi) {
		if (lo == null || hi == null)
			throw new NullPointerException();
		if (lo.compareTo(hi) > 0)
			throw new IllegalArgumentException();
		
		return size(root, lo, hi);
	}
	
	protected final int size(Node<K, V> x, K lo, K hi) {
		int res = 0;
		while (x != null) {
			int cmp_lo = lo.compareTo(x.key);
			if (cmp_lo > 0)
				x = x.right;
			else if (cmp_lo == 0) {
				res += 1 + sizeLe(x.right, hi);
				break;
			} else {
				if (hi.compareTo(x.key) >= 0) {
					res += sizeGe(x.left, lo) + 1 + sizeLe(x.right, hi);
					break;
				} else
					x = x.left;
			}
		}
		
		return res;
	}
	
	public final boolean isEmpty() {
		return size() == 0;
	}
	
	public final boolean isLeaf() {
		return size() == 1;
	}
	
	public final void put(K key, V val) {
		if (key == null)
			throw new NullPointerException();
		
		root = put(root, key, val);
	}
	
	protected final Node<K, V> put(Node<K, V> x, K key, V val) {
		if (x == null)
			return new Node<>(key, val);
		
		int cmp = key.compareTo(x.key);
		if (cmp < 0)
			x.left = put(x.left, key, val);
		else if (cmp > 0)
			x.right = put(x.right, key, val);
		else
			x.val = val;
		
		x.size = size(x.left) + size(x.right) + 1;
		return x;
	}
	
	public final V get(K key) {
		if (key == null)
			throw new NullPointerException();
		
		Node<K, V> x = get(root, key);
		return x == null ? null : x.val;
	}
	
	protected final Node<K, V> get(Node<K, V> x, K key) {
		while (x != null) {
			int cmp = key.compareTo(x.key);
			if (cmp == 0)
				break;
			else if (cmp < 0)
				x = x.left;
			else
				x = x.right;
		}
		
		return x;
	}
	
	/**
	 * Returns the smallest key
	 */
	public final K min() {
		return root == null ? null : min(root).key;
	}
	
	protected final Node<K, V> min(Node<K, V> x) {
		Node<K, V> l;
		while ((l = x.left) != null)
			x = l;
		return x;
	}
	
	/**
	 * Returns the biggest key
	 */
	public final K max() {
		return root == null ? null : max(root).key;
	}
	
	protected final Node<K, V> max(Node<K, V> x) {
		Node<K, V> r;
		while ((r = x.right) != null)
			x = r;
		return x;
	}
	
	/**
	 * Returns the height
	 */
	public final int depth() {
		return depth(root);
	}
	
	protected final int depth(Node<K, V> x) {
		if (x == null)
			return 0;
		else
			return Math.max(depth(x.left), depth(x.right)) + 1;
	}
	
	/**
	 * Returns the biggest key less than or equal to the specified key
	 */
	public final K floor(K key) {
		if (key == null)
			throw new NullPointerException();
		
		Node<K, V> x = floor(root, key);
		return x == null ? null : x.key;
	}
	
	protected final Node<K, V> floor(Node<K, V> x, K key) {
		Node<K, V> res = null;
		
		while (x != null) {
			int cmp = key.compareTo(x.key);
			if (cmp == 0)
				return x;
			else if (cmp < 0)
				x = x.left;
			else {
				res = x;
				x = x.right;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the smallest key greater than or equal to the specified key
	 */
	public final K ceil(K key) {
		if (key == null)
			throw new NullPointerException();
		
		Node<K, V> x = ceil(root, key);
		return x == null ? null : x.key;
	}
	
	protected final Node<K, V> ceil(Node<K, V> x, K key) {
		Node<K, V> res = null;
		
		while (x != null) {
			int cmp = key.compareTo(x.key);
			if (cmp == 0)
				return x;
			else if (cmp > 0)
				x = x.right;
			else {
				res = x;
				x = x.left;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the kth smallest key
	 */
	public final K select(int k) {
		if (k < 1)
			throw new IllegalArgumentException();
		
		Node<K, V> x = select(root, k);
		return x == null ? null : x.key;
	}
	
	protected final Node<K, V> select(Node<K, V> x, int k) {
		while (x != null) {
			int k0 = k - size(x.left) - 1;
			if (k0 == 0)
				break;
			else if (k0 < 0)
				x = x.left;
			else {
				x = x.right;
				k = k0;
			}
		}
		
		return x;
	}
	
	public final void deleteMin() {
		if (root == null)
			return;
		
		root = deleteMin(root);
	}
	
	protected final Node<K, V> deleteMin(Node<K, V> x) {
		if (x.left == null)
			return x.right;
		
		x.left = deleteMin(x.left);
		x.size = size(x.left) + size(x.right) + 1;
		return x;
	}
	
	public final void deleteMax() {
		if (root == null)
			return;
		
		root = deleteMax(root);
	}
	
	protected final Node<K, V> deleteMax(Node<K, V> x) {
		if (x.right == null)
			return x.left;
		
		x.right = deleteMax(x.right);
		x.size = size(x.left) + size(x.right) + 1;
		return x;
	}
	
	public final void delete(K key) {
		if (key == null)
			throw new NullPointerException();
		
		root = delete(root, key);
	}
	
	protected final Node<K, V> delete(Node<K, V> x, K key) {
		if (x == null)
			return null;
		
		int cmp = key.compareTo(x.key);
		if (cmp < 0)
			x.left = delete(x.left, key);
		else if (cmp > 0)
			x.right = delete(x.right, key);
		else {
			if (x.left == null)
				return x.right;
			if (x.right == null)
				return x.left;
			
			Node<K, V> t = x;
			x = min(t.right);
			x.right = deleteMin(t.right);
			x.left = t.left;
		}
		
		x.size = size(x.left) + size(x.right) + 1;
		return x;
	}
	
	/**
	 * Returns a {@link Iterable#iterator() iterator} that traverses the bst elements
	 * in ascending order
	 */
	public final Iterable<K> keys() {
		LLinkedQueue<K> queue = LLinkedQueue.of();
		keys(root, queue);
		return queue;
	}
	
	protected final void keys(Node<K, V> x, LLinkedQueue<K> queue) {
		if (x == null)
			return;
		
		keys(x.left, queue);
		queue.offer(x.key);
		keys(x.right, queue);
	}
	
	/**
	 * Returns a {@link Iterable#iterator() iterator} that traverses the elements that
	 * are less than or equal to the specified key in ascending order.
	 */
	public final Iterable<K> keysLe(K hi) {
		if (hi == null)
			throw new NullPointerException();
		
		LLinkedQueue<K> queue = LLinkedQueue.of();
		keysLe(root, queue, hi);
		return queue;
	}
	
	protected final void keysLe(Node<K, V> x, LLinkedQueue<K> queue, K hi) {
		if (x == null)
			return;
		
		int cmp = hi.compareTo(x.key);
		if (cmp < 0)
			keysLe(x.left, queue, hi);
		else {
			keys(x.left, queue);
			queue.offer(x.key);
			keysLe(x.right, queue, hi);
		}
	}
	
	/**
	 * Returns a {@link Iterable#iterator() iterator} that traverses the elements that
	 * are greater than or equal to the specified key in ascending order.
	 */
	public final Iterable<K> keysGe(K lo) {
		if (lo == null)
			throw new NullPointerException();
		
		LLinkedQueue<K> queue = LLinkedQueue.of();
		keysGe(root, queue, lo);
		return queue;
	}
	
	protected final void keysGe(Node<K, V> x, LLinkedQueue<K> queue, K lo) {
		if (x == null)
			return;
		
		int cmp = lo.compareTo(x.key);
		if (cmp > 0)
			keysGe(x.right, queue, lo);
		else {
			keysGe(x.left, queue, lo);
			queue.offer(x.key);
			keys(x.right, queue);
		}
	}
	
	/**
	 * Returns a {@link Iterable#iterator() iterator} that traverses the elements whose
	 * keys are less than or equal to {@code hi} and greater than or equal to {@code lo}
	 * in ascending order.
	 */
	public final Iterable<K> keys(K lo, K hi) {
		if (lo == null || hi == null)
			throw new NullPointerException();
		if (lo.compareTo(hi) > 0)
			throw new IllegalArgumentException();
		
		LLinkedQueue<K> queue = LLinkedQueue.of();
		keys(root, queue, lo, hi);
		return queue;
	}
	
	protected final void keys(Node<K, V> x, LLinkedQueue<K> queue, K lo, K hi) {
		if (x == null)
			return;
		
		int cmp_lo = lo.compareTo(x.key);
		if (cmp_lo > 0)
			keys(x.right, queue, lo, hi);
		else if (cmp_lo == 0) {
			queue.offer(x.key);
			keysLe(x.right, queue, hi);
		} else {
			int cmp_hi = hi.compareTo(x.key);
			if (cmp_hi >= 0) {
				keysGe(x.left, queue, lo);
				queue.offer(x.key);
				keysLe(x.right, queue, hi);
			} else
				keys(x.left, queue, lo, hi);
		}
	}
	
}
