package com.norvidor.lib.imageloader.cache.disc.naming;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names image file as {@link String#hashCode() hashcode} of image URI string.
 * 
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		// The result may be negative, so names can start with a minus sign, and different URIs can
		// share one name.
		return String.valueOf(imageUri.hashCode());
	}
}
