package com.norvidor.lib.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache that keeps stored Bitmaps through weak references, so they may be garbage collected at any time.
 * 
 */
public class WeakMemoryCache extends BaseMemoryCache {

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		// The GC may clear weak references at any time, so a get can miss right after a put.
		return new WeakReference<Bitmap>(value);
	}
}
