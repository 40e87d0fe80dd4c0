/*
 * Reads a whole file into memory; readStream is shared with BFSAssetFile, which uses it for asset
 * files.
 */
package com.eltanix.bf_core.filesystem;

import com.eltanix.bf_core.information.Information;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file from the application's own write path (Information.getApplicationRootWritePath()).
 */
public class BFSDataFile
{
	public static byte[] readContentsOfFile(String path) throws IOException
	{
		InputStream stream = new FileInputStream(new File(Information.getApplicationRootWritePath(), path));
		try
		{
			return readStream(stream);
		}
		finally
		{
			// The stream is closed in finally, so the file is released even when reading throws.
			stream.close();
		}
	}

	static byte[] readStream(InputStream stream) throws IOException
	{
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int bytesRead;
		// read returns -1 at end of stream, which ends the loop; an empty file yields an empty
		// array.
		while ((bytesRead = stream.read(buffer)) > 0)
		{
			contents.write(buffer, 0, bytesRead);
		}
		return contents.toByteArray();
	}
}
