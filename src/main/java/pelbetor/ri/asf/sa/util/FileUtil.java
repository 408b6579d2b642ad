package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * FileUtil class is a collection of static methods reading, writing, copying and zipping files
 */
public class FileUtil {

	/**
	 * Loads a properties file.
	 */
	public static Properties loadPropertiesFile(String path) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(path);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	/**
	 * Writes the properties to a properties file.
	 */
	public static void writePropertiesFile(String path, Properties properties) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the text to the file; failures are printed.
	 */
	public static void writeStringFile(String content, String path) {
		try {
			// A null content is written as the text "null". The file is overwritten as UTF-8, and
			// failures are only printed, so callers cannot tell.
			Files.write(Paths.get(path), String.valueOf(content).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file as text.
	 */
	public static String readFileAsString(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * Copies a file byte for byte.
	 */
	public static AppServerReturnObject fileBinCopy(String fromPath, String toPath) {
		// The result starts as a failure, and an error appends its exception text to the comment.
		// An existing target is replaced.
		AppServerReturnObject asro = new AppServerReturnObject("Failed to copy " + fromPath + " to " + toPath, false, null);
		try {
			Files.copy(Paths.get(fromPath), Paths.get(toPath), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			asro.setCallSucceed(true);
		} catch (IOException e) {
			System.out.println("fileBinCopy: " + e);
			asro.setComment(asro.getComment() + ": " + e);
		}
		return asro;
	}

	/**
	 * Adds the folder and everything below it to the zip, entries named by their
	 * path with the leading baseName removed.
	 */
	public static void addFolderToZip(File folder, ZipOutputStream zipOut, String baseName) throws IOException {
		File[] files = folder.listFiles();
		// listFiles gives null when the folder is not a readable directory, and then nothing is
		// added.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// baseName must be a prefix of every absolute path below the folder: base "/data/" and
			// file "/data/a/b.txt" give entry "a/b.txt".
			String name = file.getAbsolutePath().substring(baseName.length()).replace(File.separatorChar, '/');
			if (file.isDirectory()) {
				// A folder gets its own entry ending in "/", so empty folders are kept.
				zipOut.putNextEntry(new ZipEntry(name + "/"));
				zipOut.closeEntry();
				addFolderToZip(file, zipOut, baseName);
			} else {
				zipOut.putNextEntry(new ZipEntry(name));
				Files.copy(file.toPath(), zipOut);
				zipOut.closeEntry();
			}
		}
	}
}
