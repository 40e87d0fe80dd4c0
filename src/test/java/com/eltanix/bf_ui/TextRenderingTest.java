/*
 * Checks text rendering in two steps. prepareToRenderText works out an image size and a font from
 * TextRenderingParams and returns a handle, and renderText turns that handle into a pixel byte
 * array. To tell whether anything was drawn, the tests count pixels whose alpha byte is non-zero.
 * The font chosen for a handle is read back from TextRendering's s_calculatedRenderParams map, and
 * the text is laid out again with it.
 */
package com.eltanix.bf_ui;

import static org.junit.Assert.*;

import android.text.StaticLayout;
import android.text.TextPaint;

import com.alvador.ninjump.TestHost;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRenderingTest extends TestHost
{
	/**
	 * Passes one scale for both scale arguments, two fixed ARGB colours and centred alignment.
	 */
	private static TextRenderingParams params(String text, float width, float height, float minHeight, float outline, float scale, int maxLines)
	{
		return new TextRenderingParams(text, width, height, minHeight, outline, scale, scale, maxLines, 0xFFFFFFFF, 0xFF000000, TextRenderingParams.TEXT_RENDERING_ALIGNMENT_CENTER);
	}

	/** Prepares and renders; checks the buffer's size against the prepared image and that the handle is spent. */
	private static byte[] render(TextRenderingParams params, int stride)
	{
		TextRenderPrepareResult prepared = TextRendering.prepareToRenderText(params);
		// Bits per pixel must match the stride, so 4 bytes give 32 and 1 byte gives 8.
		assertEquals(stride * 8, prepared.getBitsPerPixel());
		byte[] pixels = TextRendering.renderText(prepared.getRenderHandle());
		// The buffer has no row padding: it holds width × height × stride bytes.
		assertEquals(prepared.getImageWidth() * prepared.getImageHeight() * stride, pixels.length);
		assertNull(TextRendering.renderText(prepared.getRenderHandle()));
		return pixels;
	}

	/** How many pixels have a non-zero alpha byte (the last byte of each pixel). */
	private static int inked(byte[] pixels, int stride)
	{
		int count = 0;
		// Starting at stride - 1 and stepping by stride visits only the last byte of each pixel.
		// With stride 1 that is every byte.
		for (int i = stride - 1; i < pixels.length; i += stride)
			if (pixels[i] != 0)
				count++;
		return count;
	}

	@Test
	public void textIsRenderedIntoAnImageOfTheComputedSize()
	{
		TextRenderingParams bold = params("Ninja", 200, 40, 10, 0.1f, 1, 1);
		bold.setUseBold();
		bold.setRenderOutline();
		TextRenderPrepareResult prepared = TextRendering.prepareToRenderText(bold);
		// At scale 1 the image is exactly the requested 200 by 40.
		assertEquals(200, prepared.getImageWidth());
		assertEquals(40, prepared.getImageHeight());
		assertTrue(inked(render(bold, 4), 4) > 200);

		// Scale 2 doubles the image, so width 100 becomes 200, and the height must lie above 2 ×
		// 16 and at most 2 × 40.
		TextRenderingParams alpha = params("Jump higher than every ninja before you", 100, 20, 8, 0, 2, 2);
		alpha.setOutputAlphaOnly();
		prepared = TextRendering.prepareToRenderText(alpha);
		assertEquals(200, prepared.getImageWidth());
		assertTrue(prepared.getImageHeight() > 2 * 16 && prepared.getImageHeight() <= 2 * 40);
		// The render height is half the image height rounded up, so 61 gives (61 + 1) / 2 = 31.
		assertEquals((prepared.getImageHeight() + 1) / 2, prepared.getRenderHeight());
		assertTrue(inked(render(alpha, 1), 1) > 200);
	}

	@Test
	public void theRequestedTypefaceIsTheOneDrawn()
	{
		TextRenderingParams bold = params("Ninja", 200, 40, 10, 0, 1, 1);
		bold.setUseBold();
		// The same text rendered bold and regular must give different bytes.
		assertFalse(Arrays.equals(render(bold, 4), render(params("Ninja", 200, 40, 10, 0, 1, 1), 4)));
	}

	@Test
	public void withNoMinimumTheMaximumHeightIsUsedAndLongTextIsCut()
	{
		TextRenderingParams line = params("Ninja jumps from wall to wall to the top", 100, 30, 0, 0, 1, 1);
		// A minimum height of 0 makes the image take the full maximum of 30.
		assertEquals(30, TextRendering.prepareToRenderText(line).getImageHeight());
		assertTrue(inked(render(line, 4), 4) > 100);

		// With outline 0.5 this request yields an image width of 0.
		assertEquals(0, TextRendering.prepareToRenderText(params("Ninja", 200, 40, 10, 0.5f, 1, 1)).getImageWidth());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theFontKeptIsOneAtWhichTheTextFits() throws Exception
	{
		TextRenderingParams line = params("Ninja jumps", 100, 40, 8, 0, 1, 1);
		int handle = TextRendering.prepareToRenderText(line).getRenderHandle();
		// Lays the text out again at width 100 with the typeface, size and alignment kept for the
		// handle. A single line shows that the kept size fits.
		TextRenderCalculatedParams kept = ((Map<Integer, TextRenderCalculatedParams>)get(TextRendering.class, "s_calculatedRenderParams")).get(handle);
		TextPaint paint = new TextPaint();
		paint.setTypeface(kept.m_typeFace);
		paint.setTextSize(kept.m_fontPoint);
		assertEquals(1, new StaticLayout(line.m_text, paint, 100, kept.m_alignment, 1, 0, true).getLineCount());
	}
}
