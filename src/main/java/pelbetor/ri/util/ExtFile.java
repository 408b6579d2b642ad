package pelbetor.ri.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File utility methods.
 */
public class ExtFile {

	/**
	 * Copies the rest of the stream into the file (replacing it); the stream stays open.
	 */
	public static void copy(InputStream in, File toFile) throws IOException {
		// An existing file is truncated. Only the output stream is closed here; the input stays
		// with the caller.
		try (OutputStream out = new FileOutputStream(toFile)) {
			byte[] buffer = new byte[8192];
			int numRead;
			while ((numRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
			}
		}
	}

	/**
	 * Reads the whole file.
	 */
	public static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
