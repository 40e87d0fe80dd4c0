/*
 * Static UI helpers: toasts, posting work to the main thread, and loading and encoding bitmaps.
 * The toast without a context uses the one ResourceUtils.getContext returns.
 */
package com.jalvedex.si;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.jalvedex.core.ResourceUtils;
import com.jalvedex.core.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UiUtils {
	private UiUtils() {
	}

	public static void toast(Context context, String text, boolean longDuration) {
		Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void toast(String text, boolean longDuration) {
		toast(ResourceUtils.getContext(), text, longDuration);
	}

	/** Runs the task later on the main thread. */
	public static void post(Runnable task) {
		ThreadHelper.runInHandlerThread(task);
	}

	/** The image at the URI, scaled to width by height; throws when there is none. */
	public static Bitmap createScaledBitmap(ContentResolver resolver, Uri uri, int width, int height, boolean filter)
			throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			// decodeStream returns null for data it cannot decode, and createScaledBitmap then
			// throws rather than returning null.
			return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, filter);
		} finally {
			// Closing in finally releases the stream whether decoding succeeds or throws.
			in.close();
		}
	}

	public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// quality runs from 0 to 100 and lossless formats such as PNG ignore it; the whole encoded
		// image is held in memory.
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}
}
