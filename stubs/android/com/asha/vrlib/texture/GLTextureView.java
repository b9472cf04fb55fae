// Stand-in for the MD360 VR library (com.asha.vrlib): the TextureView the panorama is drawn on.
// Plain: nothing is rendered into it; the library takes the video surface from its SurfaceTexture.
package com.asha.vrlib.texture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {

	public GLTextureView(Context context) {
		super(context);
	}

	public GLTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
