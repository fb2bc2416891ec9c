package com.norvidor.lib.imageloader.core.assist;

import android.widget.ImageView;

/**
 * Defines scale types for {@linkplain ImageView image view}.<br />
 * <p/>
 * <b>Note:</b> For images of large size some scale types can produce OOM (out-of-memory) errors.
 * 
 */
public enum ViewScaleType {
	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) so that both dimensions (width and height) of the
	 * image will be equal to or <b>less</b> than the corresponding dimension of the view (minus padding).
	 * <br/>
	 * <b>NOTE:</b> For images of large size using this type can produce OOM errors. Use {@link #CROP} type instead.
	 */
	FIT_INSIDE,
	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) so that both dimension (width and height) of the
	 * image will be equal to or <b>greater</b> than the corresponding dimension of the view (minus padding).
	 */
	CROP;

	/**
	 * Defines appropriate ViewScaleType for incoming {@link ImageView}.
	 * 
	 * @param imageView
	 *            {@link ImageView} which scale type need to get
	 * @return ViewScaleType appropriate ViewScaleType
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// MATRIX, CENTER and any scale type not listed fall through to CROP.
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;

			case MATRIX:
			case CENTER:
			case CENTER_CROP:
			default:
				return CROP;
		}
	}
}
