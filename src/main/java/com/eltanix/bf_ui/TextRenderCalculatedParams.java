package com.eltanix.bf_ui;

import android.graphics.Typeface;
import android.text.Layout.Alignment;

/**
 * Values that TextRendering.prepareToRenderText works out and caches under a render handle, so
 * that renderText draws without measuring again.
 */
public class TextRenderCalculatedParams
{
	public String m_text;
	public int m_fontColor;
	public int m_outlineColor;
	public int m_maxLines;
	public Alignment m_alignment;
	public int m_imageWidth;
	public int m_imageHeight;
	public float m_outlinePercentage;
	public int m_pixelStride;
	public Typeface m_typeFace;
	public float m_fontPoint;
	public int m_outlineWidth;
}
