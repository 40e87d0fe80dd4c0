package com.eltanix.bf_ui;

import com.eltanix.bf_core.debug.BFSDebug;

import java.util.EnumSet;

/**
 * Class used to transport various text rendering parameters.
 * This class is intended to be internal to the TextRendering class.
 *
 */
public class TextRenderingParams
{
	/**
	 * Alignment codes for the constructor. Any other value becomes LEFT and is logged.
	 */
	public static final int TEXT_RENDERING_ALIGNMENT_LEFT = 0;
	public static final int TEXT_RENDERING_ALIGNMENT_CENTER = 1;
	public static final int TEXT_RENDERING_ALIGNMENT_RIGHT = 2;

	public String m_text;
	public float m_lineWidth;
	public float m_lineHeight;
	public float m_minLineHeight;
	/**
	 * Outline thickness as a fraction of line height: 0.1 at 30 px lines gives 3 px. At 0.5 or
	 * more no glyph height remains and preparation fails.
	 */
	public float m_outlinePercentage;
	public float m_xContentScale;
	public float m_yContentScale;
	public int m_maxLines;
	/**
	 * Holds the fontColor and outlineColor arguments, which are used directly as ARGB paint
	 * colors.
	 */
	public int m_fontColor;
	public int m_outlineColor;
	/**
	 * Starts empty. Only the setters below add flags.
	 */
	public EnumSet<TextRenderingOptions> m_renderingOptions;
	public int m_alignment;

	/**
	 * Constructor.
	 * @param text - Text string to render.
	 * @param width - Width of text bounds.
	 * @param height - Max height of text bounds.
	 * @param minHeight - Minimum height of text bounds.
	 * @param outlineWidth - Width of outlining if requested. Measured in percentage of line height.
	 * @param maxLines - Max number of lines to render.
	 * @param alignment - Text alignment; invalid values default to left alignment.
	 */
	public TextRenderingParams(String text, float width, float height, float minHeight, float outlineWidth, float xContentScale, float yContentScale, int maxLines, int fontColor, int outlineColor, int alignment)
	{
		this.m_text = text;
		this.m_lineWidth = width;
		this.m_lineHeight = height;
		this.m_minLineHeight = minHeight;
		this.m_outlinePercentage = outlineWidth;
		this.m_xContentScale = xContentScale;
		this.m_yContentScale = yContentScale;
		this.m_maxLines = maxLines;
		this.m_fontColor = fontColor;
		this.m_outlineColor = outlineColor;
		this.m_renderingOptions = EnumSet.noneOf(TextRenderingOptions.class);
		if(alignment >= TextRenderingParams.TEXT_RENDERING_ALIGNMENT_LEFT && alignment <= TextRenderingParams.TEXT_RENDERING_ALIGNMENT_RIGHT)
		{
			this.m_alignment = alignment;
		}
		else
		{
			this.m_alignment = TextRenderingParams.TEXT_RENDERING_ALIGNMENT_LEFT;
			BFSDebug.e( "TextRenderingParams. invalid alignment value: " + alignment + " Defaulting to left alignment" );
		}
	}

	/**
	 * Set output alpha only mode.
	 */
	public void setOutputAlphaOnly()
	{
		this.m_renderingOptions.add(TextRenderingOptions.OutputAlphaOnly);
	}

	/**
	 * Ask for font rendering to include an outline.
	 */
	public void setRenderOutline()
	{
		this.m_renderingOptions.add(TextRenderingOptions.RenderOutline);
	}

	/**
	 * Desired typeface is bold version.
	 */
	public void setUseBold()
	{
		this.m_renderingOptions.add(TextRenderingOptions.UseBold);
	}

	/**
	 * Ask for rendering to use the serif version of desired typeface.
	 */
	public void setUseSerif()
	{
		this.m_renderingOptions.add(TextRenderingOptions.UseSerifFont);
	}

}
