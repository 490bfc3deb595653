package com.belritix.bogr;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
