/*
 * Wraps one external-storage file opened either for writing or for reading, and reports results as
 * long codes. open returns the file length or a negative code, read returns a byte count or a
 * negative code, and close returns the length saved by open. open must be called before read.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalFileIo {
    public static final String SEPARATOR = File.separator;
    private FileInputStream input = null;
    private FileOutputStream output = null;
    private long length = 0;
    
    public ExternalFileIo() {}
    
    public int read(byte[] buf, int offset, int length) {
        int actuallyRead = 0;
        // With no stream or a non-positive length the result is 0; -6 remains only if read throws.
        if (length > 0 && input != null) actuallyRead = -6;
            else return actuallyRead;
        try {
            actuallyRead = input.read(buf, offset, length);
            if (actuallyRead < 0) actuallyRead = -1;
        } catch (IOException e) {
        }
        return actuallyRead;
    }
        
	public long close() {
		// Each stream is set to null even when closing it throws, and -8 is returned in that case.
		long result = -8;
		try {
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (IOException e) {
			output = null;
			return result;
		}
		try {
			if (input != null) {
				input.close();
				input = null;
			}
		} catch (IOException e) {
			input = null;
			return result;
		}
		result = length;
		return result;
	}
	
	public long open(String path, String name, boolean createIfNotExist) {
		long result = -5;
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			result = -2;
		}
		else {
			File dir = new File(path);
			if (createIfNotExist) dir.mkdirs();
			if (!dir.isDirectory()) {
				if (createIfNotExist) result=-3;
			}
			else {
				try {
					File file = new File(dir, name);
					// Opening for writing truncates any existing file, so the length recorded
					// below is 0.
					if (createIfNotExist) output = new FileOutputStream(file); 
					else input = new FileInputStream(file);
					length = file.length();
				}
				catch(FileNotFoundException e) {
					input = null;
					output = null;
					// A missing file gives -4 in write mode but keeps the initial -5 in read mode.
					if (createIfNotExist) result = -4;
					return result;
				}
				result = length;
			}
		}
		return result;
	}
}
