package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * 
 *FileFilter to filter files which ends with the patters
 */
public class FileExtensionFilter implements FileFilter {
	private String[] extension = null;
	private ArrayList excludeList = new ArrayList();
	/**
	 * The extensions are matched with endsWith, so include the dot: "xls" would also accept
	 * "fooxls".
	 */
	public FileExtensionFilter(String[] extension) {
		this.extension = extension;
	}
	
	/**
	 * A null excludeList is treated as empty. Entries must equal the whole file name.
	 */
	public FileExtensionFilter(String[] extension, ArrayList excludeList) {
		this.extension = extension;
		this.excludeList = excludeList;
	}

	public boolean accept(File pathname) {
		// The first matching extension decides; an excluded name is rejected even if another
		// extension would match.
		for (int i = 0; i < extension.length; i++)
			if (pathname.getName().endsWith(extension[i])){
				//Check if exclude list is  provided
				if(excludeList!=null && excludeList.size()>0){
					//If it exists in the excludeList, then don't include it
					if(excludeList.contains(pathname.getName())){
						return false;
					}else{
						return true;
					}
				}else{
					return true;
				}
			}
		return false;
	}
}
