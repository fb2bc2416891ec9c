package com.galdarix.uhome.usdk.api;

/**
 * Resource指针类
 */
public final class R {
    public static final class string {
		public static final int app_name = 2131165521;
	};
}
