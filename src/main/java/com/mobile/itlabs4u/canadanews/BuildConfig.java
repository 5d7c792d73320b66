package com.mobile.itlabs4u.canadanews;

public final class BuildConfig {
	
	public final static boolean DEBUG = false;
}
