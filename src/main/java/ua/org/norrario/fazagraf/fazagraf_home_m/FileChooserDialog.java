/*
 * Lets the user browse the file system in an AlertDialog list and reports the choice to registered
 * listeners. The constructor picks a start directory, and changeDirectory fills entries, which
 * createDialog shows. FileItemClickListener opens a directory by rebuilding the dialog or sends a
 * file to the selection listeners. In directory-only mode, SelectDirectoryClickListener sends
 * currentDir to the file listeners. FileNameAcceptor reads selectDirectoryOnly and extensionFilter
 * to decide what is listed. The constructor never sets selectDirectoryOnly, so its first listing
 * always uses false.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FileChooserDialog
{
	private String rootPath = null;
	private String currentPath = null;
	String[] entries;
	final String logTag = getClass().getName();
	boolean selectDirectoryOnly;
	private final ItemList selectionListeners = new ItemList();
	private final ItemList fileListeners = new ItemList();
	File currentDir;
	String extensionFilter;
	private final Activity activity;

	/**
	 * @param activity
	 * @param rootPath Set's a root path of the dialog
	 * @param filePath File path to set's the current path pointer
	 * @param extension The extension of the files to show
	 */
	public FileChooserDialog(Activity activity, String rootPath, String filePath, String extension)
	{
		this.activity = activity;
		this.rootPath = rootPath;
		setExtension(extension);
		// Start directory falls back in order: filePath if it exists, else rootPath, else external
		// storage. External storage then also becomes the root, so the up entry stops there.
		File possibleDir = new File(filePath);
		if (!possibleDir.exists()) possibleDir = new File(rootPath);
		if (!possibleDir.exists())
		{
			possibleDir = Environment.getExternalStorageDirectory();
			this.rootPath = possibleDir.getPath();
		}
		this.currentPath = possibleDir.getPath();
		changeDirectory(possibleDir);
	}

	File resolveFile(final String entry)
	{
		// ".." is the synthetic up entry added by changeDirectory and maps to the parent. Any
		// other entry is resolved relative to currentDir.
		return entry.equals("..") ? currentDir.getParentFile() : new File(currentDir, entry);
	}

	void notifyListeners(final File file)
	{
		selectionListeners.forEach(new DirectoryNotifier(this,file));
	}

	void notifyFileListeners(final File file)
	{
		fileListeners.forEach(new FileNotifier(this,file));
	}

	private void setExtension(String extension) {
		// Lower-cased so FileNameAcceptor matches without regard to case, e.g. filter ".FAZ" also
		// accepts "x.faz". A null extension means no filter.
		this.extensionFilter = extension != null ? extension.toLowerCase() : extension;
	}

	final void changeDirectory(File newDir)
	{
		this.currentDir = newDir;
		final List<String> dirs = new ArrayList<String>();
		if(newDir.exists())
		{
			// No up entry is added at the top of the file system or at rootPath, which keeps
			// browsing at or below the root.
			if (newDir.getParentFile() != null && !newDir.getPath().equals(this.rootPath))
				dirs.add("..");
			// list() returns null for a directory that can't be read; only the up entry is listed then.
			final String[] files = newDir.list(new FileNameAcceptor(this));
			if (files != null) for(final String file : files) dirs.add(file);
		}
		// String's natural order is case-sensitive, so uppercase names sort before lowercase ones.
		Collections.sort(dirs);
		this.entries = dirs.toArray(new String[dirs.size()]);
	}

	public void show()
	{
		createDialog().show();
	}

	public void addSelectionListener(final FileSelectionListener localFileListener)
	{
		selectionListeners.add(localFileListener);
	}

	public void addFileListener(final FileFoundListener localFileListener)
	{
		fileListeners.add(localFileListener);
	}

	private Dialog createDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(this.currentDir.getPath());
		if (selectDirectoryOnly)
			builder.setPositiveButton(UiHelper.getActivity().getString(R.string.FileDialog_button_select_directory),new SelectDirectoryClickListener(this));
		builder.setItems(entries,new FileItemClickListener(this));
		return builder.show();
	}
}
