// Stand-in for the maker's utility library (not served by any registry): file helpers.
package com.cydevia.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileHelper {

	/**
	 * Copies all of the stream into the file, creating or overwriting it, and closes both.
	 */
	public static void copyStreamToFile(InputStream in, File file) throws IOException {
		try {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}
