/*
 * Wraps an ArrayDeque of words and updates the public count to the number held after every add,
 * remove or clear.
 */
package collections;

import java.util.ArrayDeque;
import java.util.Iterator;

/** The recently heard words, oldest first; count is the number held. */
public final class WordDeque implements Iterable<String> {
	private final ArrayDeque<String> words = new ArrayDeque<>();
	public int count;

	public void addLast(String word) {
		words.addLast(word);
		count = words.size();
	}

	/**
	 * On an empty deque this throws NoSuchElementException and leaves count as it was.
	 */
	public String removeFirst() {
		String word = words.removeFirst();
		count = words.size();
		return word;
	}

	public void clear() {
		words.clear();
		count = 0;
	}

	@Override
	public Iterator<String> iterator() {
		return words.iterator();
	}
}
