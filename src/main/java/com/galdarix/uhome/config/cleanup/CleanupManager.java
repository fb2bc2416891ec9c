/*
 * Keeps one process-wide list of Releasable callbacks and, when runCallbacks is called, posts one
 * task through the inherited dispatcher that calls release on each callback in the order it was
 * added.
 */
package com.galdarix.uhome.config.cleanup;

import com.galdarix.uhome.base.notify.BaseNotifyDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public class CleanupManager extends BaseNotifyDispatcher {
	private ArrayList<Releasable> callbacks;

	public static CleanupManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Holder is loaded only on the first getInstance call, so the single instance is built lazily
	 * and once.
	 */
	private static class Holder {
		private static CleanupManager instance = new CleanupManager();
	}

	private CleanupManager() {
		this.callbacks = new ArrayList<Releasable>();
	}

	public void addCallback(Releasable callback) {
		if (null != callback) {
			this.callbacks.add(callback);
		}
	}

	public void runCallbacks() {
		// Nothing ever removes entries, so each call to runCallbacks releases every registered
		// callback again.
		this.post(new Runnable() {
			public void run() {
				for (Iterator<Releasable> iterator = callbacks.iterator(); iterator.hasNext();) {
					Releasable cb = iterator.next();
					cb.release();
				}
			}
		});
	}
}
