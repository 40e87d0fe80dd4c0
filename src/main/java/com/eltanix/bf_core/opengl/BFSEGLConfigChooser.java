/*
 * Callers set a minimum and a preferred size for each channel, plus the context level, before
 * GLSurfaceView calls chooseConfig. The minimums and the renderable type form the EGL query. Among
 * the matches, the first config with the smallest summed difference from the preferred sizes wins.
 */
package com.eltanix.bf_core.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks EGL for configs with at least the minimum sizes, then picks the one whose sizes are closest
 * to the preferred ones.
 */
public class BFSEGLConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * This is the ES 2 renderable bit, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	
	private int[] m_minimum   = new int[5];	// red, green, blue, alpha, depth
	private int[] m_preferred = new int[5];
	/**
	 * Any level other than 2 puts renderable type 1 into the query.
	 */
	private int   m_contextLevel = 1;
	/**
	 * A shared output slot that eglGetConfigAttrib fills on each attribute query.
	 */
	private int[] m_value = new int[1];
	
	public void setRedSize(int minimum, int preferred)   { setSize(0, minimum, preferred); }
	public void setGreenSize(int minimum, int preferred) { setSize(1, minimum, preferred); }
	public void setBlueSize(int minimum, int preferred)  { setSize(2, minimum, preferred); }
	public void setAlphaSize(int minimum, int preferred) { setSize(3, minimum, preferred); }
	public void setDepthSize(int minimum, int preferred) { setSize(4, minimum, preferred); }
	
	public void setContextLevel(int level)
	{
		m_contextLevel = level;
	}
	
	private void setSize(int index, int minimum, int preferred)
	{
		m_minimum[index] = minimum;
		m_preferred[index] = preferred;
	}
	
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		int[] spec = { EGL10.EGL_RED_SIZE, m_minimum[0], EGL10.EGL_GREEN_SIZE, m_minimum[1], EGL10.EGL_BLUE_SIZE, m_minimum[2],
		               EGL10.EGL_ALPHA_SIZE, m_minimum[3], EGL10.EGL_DEPTH_SIZE, m_minimum[4],
		               EGL10.EGL_RENDERABLE_TYPE, m_contextLevel == 2 ? EGL_OPENGL_ES2_BIT : 1, EGL10.EGL_NONE };
		
		int[] count = new int[1];
		// The first call passes no array and only counts the matches, so the second call can size
		// its array exactly.
		if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0)
			throw new IllegalArgumentException("No configs match configSpec");
		
		EGLConfig[] configs = new EGLConfig[count[0]];
		if (!egl.eglChooseConfig(display, spec, configs, configs.length, count))
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		
		int[] attributes = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE };
		EGLConfig closestConfig = configs[0];
		int closestDistance = Integer.MAX_VALUE;
		for (EGLConfig config : configs)
		{
			int distance = 0;
			for (int i = 0; i < attributes.length; i++)
			{
				// The distance is the sum of absolute differences over the five channels. For
				// example, preferred sizes 8/8/8/8/16 against a 5/6/5/0/16 config give 3+2+3+8+0 =
				// 16.
				distance += Math.abs(findConfigAttrib(egl, display, config, attributes[i]) - m_preferred[i]);
			}
			// Strict less-than keeps the earliest config when two are tied.
			if (distance < closestDistance)
			{
				closestDistance = distance;
				closestConfig = config;
			}
		}
		return closestConfig;
	}
	
	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
	{
		// A failed query counts as 0, which adds the full preferred size to the distance.
		return egl.eglGetConfigAttrib(display, config, attribute, m_value) ? m_value[0] : 0;
	}
}
