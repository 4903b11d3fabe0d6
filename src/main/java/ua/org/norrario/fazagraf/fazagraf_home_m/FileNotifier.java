/*
 * Delivers one file to file listeners. FileChooserDialog gives a new instance to ItemList.forEach,
 * and accept casts each item to FileFoundListener, so any other type throws ClassCastException.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.io.File;

class FileNotifier implements ItemConsumer
{
	final FileChooserDialog fileDialog;
	private final File file;

	FileNotifier(FileChooserDialog fileDialog,File file)
	{
		this.fileDialog = fileDialog;
		this.file = file;
	}

	public void accept(Object input)
	{
		notifyListener((FileFoundListener) input);
	}

	public void notifyListener(FileFoundListener l)
	{
		l.onFileFound(file);
	}
}
