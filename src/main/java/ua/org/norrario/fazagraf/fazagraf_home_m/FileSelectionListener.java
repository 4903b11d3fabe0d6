/*
 * Callback a FileChooserDialog uses when a tapped entry is not a directory.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.io.File;

public interface FileSelectionListener
{
	public void onFileSelected(File file);
}
