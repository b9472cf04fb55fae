/*
 * Supplies a Surface to the video helper when no TextureView is ready.
 */
package com.dravidor.control;

import android.view.Surface;

public interface ISurfaceTextureProvider {
	public Surface getSurface();
}
