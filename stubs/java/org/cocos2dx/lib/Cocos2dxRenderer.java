// Stand-in for the Java side of the Cocos2d-x engine, which is not part of this source: the
// renderer, only what the game's activity asks of it.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

	/**
	 * The stand-in draws at the design size, never at retina scale.
	 */
	public boolean isUsingRetinaDisplay() {
		return false;
	}
}
