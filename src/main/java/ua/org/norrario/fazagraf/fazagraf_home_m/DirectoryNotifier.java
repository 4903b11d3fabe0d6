/*
 * Carries one chosen file to selection listeners. FileChooserDialog gives a new instance to
 * ItemList.forEach, and accept casts each item it gets to FileSelectionListener, so any other item
 * type throws ClassCastException.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.io.File;

class DirectoryNotifier implements ItemConsumer
{
	final FileChooserDialog fileDialog;
	private final File file;

	DirectoryNotifier(FileChooserDialog fileDialog,File file)
	{
		this.fileDialog = fileDialog;
		this.file = file;
	}

	public void accept(Object input)
	{
		notifyListener((FileSelectionListener) input);
	}

	public void notifyListener(FileSelectionListener l)
	{
		l.onFileSelected(file);
	}
}
