// Stand-in for the Java side of the Cocos2d-x engine, which is not part of this source: only the
// members that the game's activity calls.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private String packageName;

	/**
	 * The engine finds the game's assets under this package.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
