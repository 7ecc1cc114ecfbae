package com.DalbeVel.DragonFlightChina;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of DemoGLSurfaceView. ms_isAlive is true from its creation until its view leaves the
 * window. It only clears each frame: the native engine declares no drawing entry point.
 */
public class DemoRenderer implements GLSurfaceView.Renderer
{
	public static boolean ms_isAlive = false;

	public DemoRenderer()
	{
		ms_isAlive = true;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
