package com.jalvedex.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Listeners held weakly, so a screen that is gone is not kept alive by its registration. The
 * iterator gives null for a listener that has been collected; trimGarbage drops those.
 */
public final class DelegateList<T> implements Iterable<T> {
	private final ArrayList<WeakReference<T>> refs = new ArrayList<WeakReference<T>>();

	public void add(T delegate) {
		remove(delegate);
		refs.add(new WeakReference<T>(delegate));
	}

	public void remove(T delegate) {
		Iterator<T> it = iterator();
		while (it.hasNext()) {
			if (it.next() == delegate) {
				it.remove();
			}
		}
	}

	public void trimGarbage() {
		remove(null);
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<WeakReference<T>> it = refs.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return it.next().get();
			}

			@Override
			public void remove() {
				it.remove();
			}
		};
	}
}
