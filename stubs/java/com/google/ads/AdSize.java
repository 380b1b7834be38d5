// Stand-in for the ads SDK's banner size (no served package has this API).
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
