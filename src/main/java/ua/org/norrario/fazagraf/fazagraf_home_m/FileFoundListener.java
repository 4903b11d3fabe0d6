/*
 * Callback a FileChooserDialog uses to report the directory picked with its select button.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.io.File;

public interface FileFoundListener
{
	public void onFileFound(File file);
}
