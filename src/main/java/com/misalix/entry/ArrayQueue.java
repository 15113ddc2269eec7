package com.misalix.entry;

import com.badlogic.gdx.utils.Queue;

/**
 * First-in first-out queue: push adds at the back, pop takes from the front and get(0) is the
 * front.
 */
public class ArrayQueue<T> {
	private final Queue<T> items = new Queue<T>();

	public void push(T item) {
		items.addLast(item);
	}

	public T pop() {
		// Throws on an empty queue, so check size first.
		return items.removeFirst();
	}

	public T get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size;
	}
}
