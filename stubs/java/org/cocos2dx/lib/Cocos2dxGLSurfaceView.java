// Stand-in for the Java side of the Cocos2d-x engine, which is not part of this source: the GL view
// with the constructor that layouts use. The engine's renderer and its GL thread are not
// rebuilt.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
	private EditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The field that the engine's text input goes through.
	 */
	public void setTextField(EditText textField) {
		this.textField = textField;
	}
}
