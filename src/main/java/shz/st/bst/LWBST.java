package shz.st.bst;

import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Tournament tree
 */
public abstract class LWBST<E> {
	
	/**
	 * This comparator is used to compare two elements according to its desired
	 * criterion. If the comparator is null, an exception will be thrown
	 */
	protected final Comparator<? super E> comparator;
	
	/**
	 * This array is used to store the elements participating in the competition
	 */
	protected final E[] leaf;
	
	/**
	 * Indices into leaf: a loser tree with the overall winner at tree[0] if
	 * type == 1, otherwise a winner tree whose root holds the winner
	 */
	protected final int[] tree;
	
	/**
	 * Replaces the current winner with a new element and selects a new winner
	 */
	private final Consumer<E> offer;
	
	private LWBST(Comparator<? super E> comparator, E[] leaf, int type) {
		if (comparator == null || leaf == null || leaf.length == 0)
			throw new NullPointerException();
		
		// comparator and leaf must be assigned before getTree and getOffer run, because those
		// overridden methods read them during construction. An empty leaf array is also rejected
		// here.
		this.comparator = comparator;
		this.leaf = leaf;
		
		tree = getTree(type);
		offer = getOffer(type);
	}
	
	/**
	 * Builds the tournament tree: a loser tree if type == 1, otherwise a winner tree
	 */
	protected abstract int[] getTree(int type);
	
	/**
	 * Specify a method for selecting a new winner based on the type specified
	 */
	protected abstract Consumer<E> getOffer(int type);
	
	/**
	 * Creates a LWBST where type=1 by default, that is, backed by a loser tree
	 */
	public static <E> LWBST<E> of(Comparator<? super E> comparator, E[] leaf) {
		return of(comparator, leaf, 1);
	}
	
	/**
	 * Creates a LWBST of the specified type
	 */
	public static <E> LWBST<E> of(Comparator<? super E> comparator, E[] leaf, int type) {
		return new LWBST<E>(comparator, leaf, type) {
			@Override
			protected int[] getTree(int type) {
				int[] tree;
				if (type == 1) {
					tree = new int[leaf.length << 1];
					
					for (int i = 0; i < leaf.length; i++)
						tree[leaf.length + i] = i;
					
					tree[0] = leaf.length > 1 ? postVisit1(tree, 1) : 0; // The overall winner
				} else {
					tree = new int[(leaf.length << 1) - 1];
					
					for (int i = 0; i < leaf.length; i++)
						tree[leaf.length - 1 + i] = i;
					
					if (leaf.length > 1) postVisit0(tree, 0);
				}
				
				return tree;
			}
			
			// Returns the winner of the subtree at internal node i and stores its loser at
			// tree[i]. Internal nodes are 1..n-1 with children 2k and 2k+1, and leaves sit at
			// n..2n-1. For example, n = 3 gives leaves 3, 4 and 5.
			private int postVisit1(int[] tree, int i) {
				int left = i << 1; // That's (2 * i)
				
				int lwinner = -1;
				int rwinner = -1;
				
				// left child is an internal node
				if (left < leaf.length)
					lwinner = postVisit1(tree, left);
				
				// right child is an internal node
				if (left < leaf.length - 1)
					rwinner = postVisit1(tree, left + 1);
				
				// A child at position n or above is a leaf slot that already holds its own leaf
				// index.
				int li = lwinner < 0 ? tree[i << 1] : lwinner;
				// (2 * i) + 1
				int ri = rwinner < 0 ? tree[(i << 1) + 1] : rwinner;
				
				// Determine the winner and the loser
				if (leaf[li] == null) {
					// A null element is an exhausted source and always loses.
					tree[i] = li;
					return ri;
				}
				
				if (leaf[ri] == null) {
					tree[i] = ri;
					return li;
				}
				
				// On a tie the right child wins.
				if (comparator.compare(leaf[li], leaf[ri]) < 0) {
					tree[i] = ri;
					return li;
				} else {
					tree[i] = li;
					return ri;
				}
			}
			
			// Internal nodes are 0..n-2 with children 2i+1 and 2i+2, and leaves start at n-1.
			private void postVisit0(int[] tree, int i) {
				int left = (i << 1) + 1; // That's 2 * i + 1
				
				if (left < leaf.length - 1)
					postVisit0(tree, left);
				if (left < leaf.length - 2)
					postVisit0(tree, left + 1);
				
				int li = tree[(i << 1) + 1]; // 2 * i + 1
				int ri = tree[(i << 1) + 2]; // 2 * i + 2
				
				if (leaf[li] != null || leaf[ri] != null)
					tree[i] = leaf[li] != null && (leaf[ri] == null || comparator.compare(leaf[li], leaf[ri]) < 0)
							? li
							: ri;
				else tree[i] = ri; // Both sides empty: keep a leaf of this subtree
			}
			
			@Override
			protected Consumer<E> getOffer(int type) {
				Consumer<E> offer;
				if (type == 1)
					offer = e -> {
						leaf[tree[0]] = e;
						
						// Get the parent of leaf[tree[0]], which is
						// (leaf.length + tree[0]) / 2
						int parent = (leaf.length + tree[0]) >> 1;
						int winner = tree[0];
						// Only the path from the changed leaf to the root is replayed. A stored
						// loser that beats the running winner swaps with it, and ties keep the
						// running winner.
						while (parent > 0) {
							if (leaf[tree[parent]] != null
									&& (leaf[winner] == null || comparator.compare(leaf[winner], leaf[tree[parent]]) > 0)) {
								int loser = tree[parent];
								tree[parent] = winner;
								winner = loser;
							}
							parent >>= 1;
						}
						tree[0] = winner;
					};
				else
					offer = e -> {
						leaf[tree[0]] = e;
						
						// Get the parent of leaf[tree[0]], which is
						// (leaf.length + tree[0] - 2) / 2
						int parent = (leaf.length + tree[0] - 2) >> 1;
						while (parent >= 0) {
							int li = tree[(parent << 1) + 1]; // 2 * parent + 1
							int ri = tree[(parent << 1) + 2]; // 2 * parent + 2
							
							if (leaf[li] != null || leaf[ri] != null)
								tree[parent] = leaf[li] != null && (leaf[ri] == null || comparator.compare(leaf[li], leaf[ri]) < 0)
										? li
										: ri;
							// For parent 0, (0 - 1) >> 1 is -1, which ends the loop. With one leaf
							// the start value is already -1.
							parent = (parent - 1) >> 1;
						}
					};
				
				return offer;
			}
		};
	}
	
	/**
	 * Merges the sorted sources through the tournament, passing the elements to
	 * the consumer in order until every source is exhausted (returns null). The
	 * candidates are: <i>leaf[0] -> leaf[1] -> ... -> leaf[leaf.length - 1]</i>
	 */
	public final void sort(Supplier<E>[] sources, Consumer<E> consumer) {
		if (sources == null || consumer == null)
			throw new NullPointerException();
		if (sources.length != leaf.length)
			throw new IllegalArgumentException();
		
		// Null always loses, so the root is null only once every source returns null. The output
		// is sorted only if each source yields elements in comparator order and leaf i starts with
		// the first element of source i.
		while (leaf[tree[0]] != null) { // The competition has not ended yet
			consumer.accept(leaf[tree[0]]);
			
			// Get a new element and participate in the subsequent competition
			offer.accept(sources[tree[0]].get());
		}
	}
}
