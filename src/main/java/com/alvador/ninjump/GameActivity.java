package com.alvador.ninjump;

import com.eltanix.bf_core.application.BFSEngineActivity;

/**
 * The game's main activity: one splash image, then the engine's OpenGL ES 2.0 view.
 */
public class GameActivity extends BFSEngineActivity
{
	@Override
	protected int[] getSplashScreenResources()
	{
		return new int[] { R.drawable.bfs };
	}

	@Override
	protected int getSplashScreenDelayInMillis()
	{
		return 2000;
	}

	@Override
	public boolean useDepthBuffer()
	{
		return false;
	}

	@Override
	public boolean useOpenGLESv2()
	{
		return true;
	}
}
