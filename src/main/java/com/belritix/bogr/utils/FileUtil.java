/*
 * Copies one file into another with FileChannel.transferTo, replacing what the destination held.
 * The channels are closed in a finally block.
 */
package com.belritix.bogr.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil
{
	public static void copyFile(File _src, File _dst) throws IOException {
		FileChannel inChannel = new FileInputStream(_src).getChannel();
		FileChannel outChannel = new FileOutputStream(_dst).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			inChannel.close();
			outChannel.close();
		}
	}
}
