/*
 * Handles a tap on one entry of a FileChooserDialog list.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.DialogInterface;

import java.io.File;

class FileItemClickListener implements DialogInterface.OnClickListener
{
	final FileChooserDialog fileDialog;

	FileItemClickListener(FileChooserDialog fileDialog)
	{
		this.fileDialog = fileDialog;
	}

	public void onClick(DialogInterface dialog,int which)
	{
		String fileChosen = fileDialog.entries[which];
		File chosen = fileDialog.resolveFile(fileChosen);
		// The dialog's item list is fixed once built, so opening a directory rebuilds entries and
		// shows a new dialog. A non-directory is passed to the selection listeners.
		if (chosen.isDirectory())
		{
			fileDialog.changeDirectory(chosen);
			dialog.cancel();
			dialog.dismiss();
			fileDialog.show();
		} else fileDialog.notifyListeners(chosen);
	}
}
