package com.eltanix.bf_ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;

import com.eltanix.bf_core.debug.BFSDebug;

import java.text.Bidi;
import java.util.HashMap;
import java.util.Map;

/**
 * Class used to render text using native functionality.
 *
 */
public class TextRendering
{
	/**
	 * Bytes per output pixel: 1 for alpha-only output, 4 for RGBA.
	 */
	private static final int PIXEL_STRIDE_ALPHA = 1;
	private static final int PIXEL_STRIDE_RGBA = 4;

	/**
	 * Output of calculateLineParams
	 *
	 */
	static class LineParams
	{
		public float fontPoint;
		public int lineCount;
	};

	/**
	 * Layout alignments are relative to paragraph direction, so left and right are mapped through
	 * the text's base direction. For right-to-left text, "left" becomes ALIGN_OPPOSITE so it still
	 * lands on the left edge. Center needs no direction check.
	 */
	private static Alignment calculateAlignment(TextRenderingParams renderingParams)
	{
		//RTL and LTR defaults are based on the content itself.
		Alignment alignment = Alignment.ALIGN_CENTER;
		if(renderingParams.m_alignment != TextRenderingParams.TEXT_RENDERING_ALIGNMENT_CENTER)
		{
			//Determine if we are typing out a RTL or LTR language.
			Bidi alignReport = new Bidi(renderingParams.m_text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			boolean leftToRight = alignReport.getBaseLevel() == Bidi.DIRECTION_LEFT_TO_RIGHT;
			if(renderingParams.m_alignment == TextRenderingParams.TEXT_RENDERING_ALIGNMENT_LEFT)
			{
				alignment = leftToRight ? Alignment.ALIGN_NORMAL : Alignment.ALIGN_OPPOSITE;
			}
			else
			{
				alignment = leftToRight ? Alignment.ALIGN_OPPOSITE : Alignment.ALIGN_NORMAL;
			}
		}

		return alignment;
	}

	/**
	 * Tries line height toTest. It removes the outline from both sides, converts the rest to a
	 * text size, and counts wrapped lines at the image width. For example, toTest 40 with outline
	 * 0.1 leaves 32 px for glyphs. Returns false when the size is not positive, for example when
	 * the outline fraction is 0.5 or more.
	 */
	private static boolean calculateLineParams(TextRenderCalculatedParams cachedRenderingParams,
	                                           TextRenderingParams renderingParams,
	                                           TextPaint textPaint,
	                                           LineParams out,
	                                           float toTest)
	{
		boolean success = true;
		out.fontPoint = TextRendering.getFontPoint(toTest - (toTest * 2.0f * renderingParams.m_outlinePercentage), cachedRenderingParams.m_typeFace);
		if(out.fontPoint <= 0.0f)
		{
			BFSDebug.e("TextRendering: calculated font point is invalid. Aborting preparation for font rendering.");
			success = false;
		}
		else
		{
			textPaint.setTextSize(out.fontPoint);
			// The 1 + outline spacing multiplier adds room between lines for the stroke.
			StaticLayout layout = new StaticLayout(renderingParams.m_text,
					                               textPaint,
					                               cachedRenderingParams.m_imageWidth,
					                               cachedRenderingParams.m_alignment,
					                               1 + renderingParams.m_outlinePercentage, 0, true);
			out.lineCount = layout.getLineCount();
		}

		return success;
	}

	/**
	 * Line height at text size 1, so a pixel height divided by it gives a text size. If ascent,
	 * descent and leading total 1.2, then 36 px gives size 30.
	 */
	private static float getFontPoint(float roughFontSize, Typeface faceType)
	{
		TextPaint fontCalculatorPaint = new TextPaint();
		fontCalculatorPaint.setTextSize(1.0f);
		fontCalculatorPaint.setTypeface(faceType);
		FontMetrics fontMetrics = fontCalculatorPaint.getFontMetrics();
		float fontHeight = -fontMetrics.ascent + fontMetrics.descent + fontMetrics.leading;

		return roughFontSize / fontHeight;
	}

	/**
	 * A prepared entry stays in the map until renderText removes its handle, so each handle
	 * renders at most once.
	 */
	private static int s_calculatedParamsHandle = 0;
	private static Map<Integer, TextRenderCalculatedParams> s_calculatedRenderParams = new HashMap<Integer, TextRenderCalculatedParams>();

	/**
	 * Finds the largest line height, between min and max, whose text fits in maxLines, then caches
	 * the values under a new handle. On failure it returns all-zero fields and caches nothing.
	 */
	public static TextRenderPrepareResult prepareToRenderText(TextRenderingParams renderingParams)
	{
		TextRenderPrepareResult result = new TextRenderPrepareResult();
		result.m_imageWidth = 0;
		result.m_imageHeight = 0;
		result.m_renderWidth = 0;
		result.m_renderHeight = 0;
		result.m_bitsPerPixel = 0;
		result.m_renderHandle = 0;

		/* Storage for our calculated params, used to reduce or eliminate extraneous calculations duing rendering. */
		TextRenderCalculatedParams cachedRenderingParams = new TextRenderCalculatedParams();
		cachedRenderingParams.m_text = renderingParams.m_text;
		cachedRenderingParams.m_fontColor = renderingParams.m_fontColor;
		cachedRenderingParams.m_outlineColor = renderingParams.m_outlineColor;
		cachedRenderingParams.m_maxLines = renderingParams.m_maxLines;

		//Determine correct alignment need for this text.
		cachedRenderingParams.m_alignment = TextRendering.calculateAlignment(renderingParams);

		/* Determine our main image dimension. */
		cachedRenderingParams.m_imageWidth = (int) Math.ceil(renderingParams.m_lineWidth * renderingParams.m_xContentScale);
		cachedRenderingParams.m_outlinePercentage = renderingParams.m_outlinePercentage;

		/* Determine how many pixels we need for stride. */
		cachedRenderingParams.m_pixelStride = TextRendering.PIXEL_STRIDE_RGBA;
		// Alpha-only output uses 1 byte per pixel.
		if(renderingParams.m_renderingOptions.contains(TextRenderingOptions.OutputAlphaOnly))
		{
			cachedRenderingParams.m_pixelStride = TextRendering.PIXEL_STRIDE_ALPHA;
		}

		/* Select the correct typeface for rendering. */
		cachedRenderingParams.m_typeFace = TextRendering.getTypeface(renderingParams.m_renderingOptions.contains(TextRenderingOptions.UseSerifFont), renderingParams.m_renderingOptions.contains(TextRenderingOptions.UseBold));

		/* Configure our paint object for text layout. */
		TextPaint textPaint = new TextPaint();
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(renderingParams.m_fontColor);
		textPaint.setTypeface(cachedRenderingParams.m_typeFace);

		/* Calculate the correct starting point for font size. */
		float currentMaxPixelHeight = renderingParams.m_lineHeight  * renderingParams.m_yContentScale;
		float currentMinPixelHeight = renderingParams.m_minLineHeight * renderingParams.m_yContentScale;
		float currentTestHeight = currentMaxPixelHeight;
		boolean bruteForceDetermination = false;
		int lineCount = 0;
		float fontPoint = 0.0f;
		LineParams lineParams = new LineParams();

		/* Determine if we can use a binary search to find the correct line height, or if we will be brute forcing it because min and max are really close */
		if(currentMaxPixelHeight - currentMinPixelHeight >= 1.0 && renderingParams.m_minLineHeight > 0)
		{
			/* Will use the binary search here to eliminate the most unnecessary calculations. */
			bruteForceDetermination = false;
		}
		else
		{
			// Used when the range is under 1 px or the minimum height is not positive. Only the
			// maximum height is measured, and the line count is clamped to maxLines.
			bruteForceDetermination = true;

			/* Max and Min are really close so just calculate using the Max value. */
			if(TextRendering.calculateLineParams(cachedRenderingParams, renderingParams, textPaint, lineParams, currentMaxPixelHeight) == false)
			{
				//We will fail here since the brute forced value returned false.
				return result;
			}
			else
			{
				//Fill the results in as we won't be doing the binary search
				fontPoint = lineParams.fontPoint;
				lineCount = lineParams.lineCount;
				currentMinPixelHeight = currentMaxPixelHeight;
				if(lineCount > cachedRenderingParams.m_maxLines)
				{
					lineCount = cachedRenderingParams.m_maxLines;
				}
			}
		}

		// Bisects until the range is under 1 px. A height that fits becomes the new minimum, and
		// one that overflows becomes the new maximum.
		if(bruteForceDetermination == false)
		{
			/* Use a binary search to find our final values. */
			while((currentMaxPixelHeight - currentMinPixelHeight) >= 1.0)
			{
				/* Determine correct font params based on our chosen font size, max, and min line heights. */
				currentTestHeight = currentMinPixelHeight + ((currentMaxPixelHeight - currentMinPixelHeight) / 2.0f);
				if(TextRendering.calculateLineParams(cachedRenderingParams, renderingParams, textPaint, lineParams, currentTestHeight) == false)
				{
					return result;
				}
				fontPoint = lineParams.fontPoint;
				lineCount = lineParams.lineCount;

				if (lineCount <= cachedRenderingParams.m_maxLines)
				{
					currentMinPixelHeight = currentTestHeight;
				}
				else
				{
					currentMaxPixelHeight = currentTestHeight;
					// Text that overflows is later cut to maxLines with an ellipsis, so the image
					// only needs maxLines rows.
					lineCount = cachedRenderingParams.m_maxLines;
				}
			}
			// The last height tested overflowed: measure again at the height that fits.
			if(currentTestHeight != currentMinPixelHeight)
			{
				if(TextRendering.calculateLineParams(cachedRenderingParams, renderingParams, textPaint, lineParams, currentMinPixelHeight) == false)
				{
					return result;
				}
				fontPoint = lineParams.fontPoint;
				lineCount = Math.min(lineParams.lineCount, cachedRenderingParams.m_maxLines);
			}
		}

		/* Save off the value for the smallest useful pixel height. */
		currentTestHeight = currentMinPixelHeight;

		/* Save off our calculated parameters. */
		cachedRenderingParams.m_fontPoint = fontPoint;
		// For example, 2 lines at 24.6 px give ceil(49.2) = 50 px.
		cachedRenderingParams.m_imageHeight = (int) Math.ceil(lineCount * currentTestHeight);
		// For example, 0.1 × 24.6 px = 2.46, rounded up to 3 px.
		cachedRenderingParams.m_outlineWidth = (int) Math.ceil(renderingParams.m_outlinePercentage * currentTestHeight);

		/* Package the calculated values into the result. */
		result.m_imageWidth = cachedRenderingParams.m_imageWidth;
		result.m_imageHeight = cachedRenderingParams.m_imageHeight;
		result.m_renderWidth = (int) Math.ceil(renderingParams.m_lineWidth);
		// Converts back to unscaled units: 50 px at y scale 2 gives 25.
		result.m_renderHeight = (int) Math.ceil(cachedRenderingParams.m_imageHeight / renderingParams.m_yContentScale);
		result.m_bitsPerPixel = cachedRenderingParams.m_pixelStride * 8;
		// Handles count up from 0.
		result.m_renderHandle = TextRendering.s_calculatedParamsHandle++;

		TextRendering.s_calculatedRenderParams.put(result.m_renderHandle, cachedRenderingParams);

		return result;
	}

	private static Typeface getTypeface(boolean useSerif, boolean useBold)
	{
		return (useSerif ? (useBold ? Typeface.create("serif", Typeface.BOLD) : Typeface.create("serif", Typeface.NORMAL)) : (useBold ? Typeface.create("sans-serif", Typeface.BOLD) : Typeface.create("sans-serif", Typeface.NORMAL)));
	}

	/**
	 * Draws a prepared handle into a tightly packed, row-major byte array. The handle is consumed.
	 * An unknown or already rendered handle logs an error and returns null.
	 */
	public static byte[] renderText(int textPrepHandle)
	{
		if(false == TextRendering.s_calculatedRenderParams.containsKey(textPrepHandle))
		{
			BFSDebug.e("TextRendering: invlid render handle.  Aborting renderText.");
			return null;
		}

		/* Pull our cached values from our global map */
		TextRenderCalculatedParams cachedRenderingParams = TextRendering.s_calculatedRenderParams.remove(textPrepHandle);

		/* Select the typeface for rendering. */
		Typeface typeFace = cachedRenderingParams.m_typeFace;

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(cachedRenderingParams.m_fontPoint);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(cachedRenderingParams.m_fontColor);
		textPaint.setTypeface(typeFace);
		textPaint.setAntiAlias(true);

		StaticLayout layout = new StaticLayout(cachedRenderingParams.m_text,
				                               textPaint,
				                               cachedRenderingParams.m_imageWidth,
				                               cachedRenderingParams.m_alignment,
				                               1 + cachedRenderingParams.m_outlinePercentage, 0, true);

		/* Check if our trimmed to fit text needs an ellipse. */
		if(layout.getLineCount() > cachedRenderingParams.m_maxLines)
		{
			//We want to ellipse this string as needed.
			float ellipseLength = cachedRenderingParams.m_imageWidth - (cachedRenderingParams.m_outlineWidth * 2);

			String ellipsisText;
			if(cachedRenderingParams.m_maxLines == 1)
			{
				ellipsisText = TextUtils.ellipsize(cachedRenderingParams.m_text, textPaint, ellipseLength, TruncateAt.END).toString();
			}
			else
			{
				int end = layout.getLineEnd(cachedRenderingParams.m_maxLines - 2);
				ellipsisText = cachedRenderingParams.m_text.subSequence(0, end).toString() + TextUtils.ellipsize(cachedRenderingParams.m_text.subSequence(end, cachedRenderingParams.m_text.length()).toString(), textPaint, ellipseLength, TruncateAt.END).toString();
			}
			layout = new StaticLayout(ellipsisText,
					                  textPaint,
					                  cachedRenderingParams.m_imageWidth,
					                  cachedRenderingParams.m_alignment,
					                  1 + cachedRenderingParams.m_outlinePercentage, 0, true);
		}

		Config colorConfig = Config.ARGB_8888;
		if(cachedRenderingParams.m_pixelStride == TextRendering.PIXEL_STRIDE_ALPHA)
		{
			colorConfig = Config.ALPHA_8;
		}

		Bitmap canvasBitmap = Bitmap.createBitmap(cachedRenderingParams.m_imageWidth, cachedRenderingParams.m_imageHeight, colorConfig);
		Canvas renderingCanvas = new Canvas(canvasBitmap);
		// Flips vertically, so bitmap row 0 holds the bottom of the text. The x offset insets the
		// text so the left stroke is not clipped.
		renderingCanvas.scale(1, -1);
		renderingCanvas.translate(cachedRenderingParams.m_outlineWidth, -cachedRenderingParams.m_imageHeight);
		// The stroke is drawn first and the fill on top, so the fill covers the inner half of the
		// stroke. Doubling the width leaves outlineWidth visible outside the glyphs.
		if(cachedRenderingParams.m_outlineWidth > 0)
		{
			textPaint.setStyle(Style.STROKE);
			textPaint.setColor(cachedRenderingParams.m_outlineColor);
			textPaint.setStrokeWidth(cachedRenderingParams.m_outlineWidth * 2);
			layout.draw(renderingCanvas);
			textPaint.setStyle(Style.FILL);
			textPaint.setColor(cachedRenderingParams.m_fontColor);
		}
		layout.draw(renderingCanvas);

		// For example, a 100 × 50 RGBA image needs 20000 bytes.
		byte buffer[] = new byte[cachedRenderingParams.m_imageWidth * cachedRenderingParams.m_imageHeight * cachedRenderingParams.m_pixelStride];

		if(cachedRenderingParams.m_pixelStride == TextRendering.PIXEL_STRIDE_ALPHA)
		{
			for(int y = 0; y < cachedRenderingParams.m_imageHeight; ++y) {
				for(int x = 0; x < cachedRenderingParams.m_imageWidth; ++x) {
					// getPixel returns an ARGB int, so alpha is the top byte.
					buffer[((y * cachedRenderingParams.m_imageWidth) + x) * cachedRenderingParams.m_pixelStride] = (byte) (canvasBitmap.getPixel(x, y) >> 24 & 0xFF);
				}
			}
		}
		else
		{
			for(int y = 0; y < cachedRenderingParams.m_imageHeight; ++y) {
				for(int x = 0; x < cachedRenderingParams.m_imageWidth; ++x) {
					int offset = ((y * cachedRenderingParams.m_imageWidth) + x) * cachedRenderingParams.m_pixelStride;
					int pixel = canvasBitmap.getPixel(x, y);
					// Reorders ARGB into R, G, B, A byte order.
					buffer[offset] = (byte) (pixel >> 16 & 0xFF);
					buffer[offset + 1] = (byte) (pixel >> 8 & 0xFF);
					buffer[offset + 2] = (byte) (pixel & 0xFF);
					buffer[offset + 3] = (byte) (pixel >> 24 & 0xFF);
				}
			}
		}

		return buffer;
	}

}
