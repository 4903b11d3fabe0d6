/*
 * Builds small signal files for the tests: ecg makes a repeating heart-like wave, and write puts a
 * 20-line header and then each sample, low byte first, into a file under the folder that dir
 * creates on external storage.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes small synthetic .faz files: a 20-line CRLF header, then 16-bit samples at 512/s. */
class FazFile {
	static File dir() {
		File d = new File(Environment.getExternalStorageDirectory(), "Fazagraf/Signals");
		d.mkdirs();
		return d;
	}

	/** A periodic ECG-like wave: a sharp R peak and an asymmetric T wave every 0.8 s. */
	static short[] ecg(double seconds) {
		short[] s = new short[(int) (seconds * 512)];
		for (int i = 0; i < s.length; i++) {
			// 410 samples at 512 per second is about 0.8 s, so t restarts at 0 on each beat.
			double t = (i % 410) / 512.0;
			double r = 6000 * Math.exp(-Math.pow((t - 0.2) / 0.01, 2) / 2);
			double st = t - 0.48;
			// The T wave peaks at 0.48 s and rises more slowly than it falls: its width is 0.06 s
			// before the peak and 0.035 s after it.
			double tw = 1500 * Math.exp(-Math.pow(st / (st < 0 ? 0.06 : 0.035), 2) / 2);
			s[i] = (short) (r + tw);
		}
		return s;
	}

	static File write(String name, String[] patient, String date, String time, short[] samples)
			throws IOException {
		// The last of the 20 header lines holds the sample count, for example "10" for new
		// short[10].
		String[] h = {"Fazagraf File v1", patient[0], patient[1], patient[2], patient[3], "src",
				"code", "group", date, time, "device", "I", "note", "comment", "0.001953125",
				"smallint", "0.0002", "0", "-----", Integer.toString(samples.length)};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String line : h)
			out.write((line + "\r\n").getBytes("windows-1251"));
		for (short v : samples) {
			out.write(v & 0xff);
			out.write((v >> 8) & 0xff);
		}
		File f = new File(dir(), name);
		try (FileOutputStream fo = new FileOutputStream(f)) {
			fo.write(out.toByteArray());
		}
		return f;
	}
}
