/*
 * Declares the single release hook that CleanupManager calls on each registered callback.
 */
package com.galdarix.uhome.config.cleanup;

public interface Releasable {
	
	/**
	 * 释放方法
	 */
	public abstract void release();

}
