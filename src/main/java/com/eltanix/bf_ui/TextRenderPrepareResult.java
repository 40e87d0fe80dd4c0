/*
 * Plain holder for the values produced by TextRendering.prepareToRenderText: the scaled image size
 * in pixels, the unscaled render size, the bits per pixel (8 or 32) and the handle that renderText
 * uses to fetch the cached parameters.
 */
package com.eltanix.bf_ui;

/**
 * Class used to return various parameters from text rendering calculation.
 *
 */
public class TextRenderPrepareResult
{
	public int m_imageWidth;
	public int m_imageHeight;
	public int m_renderWidth;
	public int m_renderHeight;
	public int m_bitsPerPixel;
	public int m_renderHandle;

	/**
	 * Default constructor
	 */
	public TextRenderPrepareResult()
	{

	}

	public int getImageWidth()
	{
		return m_imageWidth;
	}

	public int getImageHeight()
	{
		return m_imageHeight;
	}

	public int getRenderWidth()
	{
		return m_renderWidth;
	}

	public int getRenderHeight()
	{
		return m_renderHeight;
	}

	public int getBitsPerPixel()
	{
		return m_bitsPerPixel;
	}

	public int getRenderHandle()
	{
		return m_renderHandle;
	}
}
