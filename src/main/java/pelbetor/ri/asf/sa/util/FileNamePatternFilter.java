/*
 * Accepts a file when its name alone, without the directory, matches the whole regular expression,
 * as String.matches requires.
 */
package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.io.FileFilter;

public class FileNamePatternFilter implements FileFilter {
	private String pattern = null;
	public FileNamePatternFilter(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File pathname) {
		String name = pathname.getName();
		if (name.matches(pattern))
			return true;

		return false;
	}
}
