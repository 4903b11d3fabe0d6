/*
 * Positive-button handler for directory-only mode. It logs the dialog's current directory and
 * sends it to the dialog's file listeners.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.DialogInterface;
import android.util.Log;

class SelectDirectoryClickListener implements DialogInterface.OnClickListener
{
	final FileChooserDialog fileDialog;

	SelectDirectoryClickListener(FileChooserDialog fileDialog)
	{
		this.fileDialog = fileDialog;
	}

	public void onClick(DialogInterface dialog, int item)
	{
		Log.d(fileDialog.logTag,fileDialog.currentDir.getPath());
		fileDialog.notifyFileListeners(fileDialog.currentDir);
	}
}
