package com.eltanix.bf_ui;

/**
 * Options a TextRenderingParams carries in its EnumSet, added by its setters.
 */
public enum TextRenderingOptions
{
	OutputAlphaOnly,
	RenderOutline,
	UseBold,
	UseSerifFont
}
