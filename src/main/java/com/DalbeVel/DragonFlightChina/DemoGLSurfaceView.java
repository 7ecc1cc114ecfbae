package com.DalbeVel.DragonFlightChina;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's only view: a GLSurfaceView driven by DemoRenderer. MainActivity sizes its surface
 * with SetSize and switches its render mode.
 */
public class DemoGLSurfaceView extends GLSurfaceView
{
	public DemoGLSurfaceView(Context context)
	{
		super(context);
		setRenderer(new DemoRenderer());
	}

	/**
	 * The surface gets this size in pixels, whatever the size of the view.
	 */
	public void SetSize(int width, int height)
	{
		getHolder().setFixedSize(width, height);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The GL thread, and with it the renderer, ends here.
		DemoRenderer.ms_isAlive = false;
		super.onDetachedFromWindow();
	}
}
