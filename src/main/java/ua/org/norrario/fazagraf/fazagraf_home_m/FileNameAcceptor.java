/*
 * Filter that FileChooserDialog passes to File.list to decide which names are listed.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.io.File;
import java.io.FilenameFilter;

class FileNameAcceptor implements FilenameFilter
{
	final FileChooserDialog fileDialog;

	FileNameAcceptor(FileChooserDialog fileDialog)
	{
		this.fileDialog = fileDialog;
	}

	public boolean accept(File dir,String filename)
	{
		boolean result = false;
		File sel = new File(dir,filename);
		// Unreadable entries are always hidden. In directory-only mode only directories pass.
		// Otherwise directories always pass and files need the extension suffix: with ".faz",
		// "A.FAZ" passes and "a.txt" does not.
		if(sel.canRead())
		{
			if(fileDialog.selectDirectoryOnly) //Only get the directories
			{
				result = sel.isDirectory();
			} else
			{
				boolean endsWith = fileDialog.extensionFilter == null || filename.toLowerCase().endsWith(fileDialog.extensionFilter);
				result = endsWith || sel.isDirectory();
			}
		}
		return result;
	}
}
