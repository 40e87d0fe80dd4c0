package com.eltanix.bf_core.filesystem;

import com.eltanix.bf_core.application.ApplicationContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file from the application's assets; the path is relative to assets/.
 */
public class BFSAssetFile
{
	public static byte[] readContentsOfFile(String path) throws IOException
	{
		InputStream stream = ApplicationContext.getMainAssetManager().open(path);
		try
		{
			return BFSDataFile.readStream(stream);
		}
		finally
		{
			stream.close();
		}
	}
}
