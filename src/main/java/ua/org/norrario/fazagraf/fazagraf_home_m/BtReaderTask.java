/*
 * Reads the Bluetooth input stream in a loop and appends the bytes to
 * BluetoothClient.receiveBuffer, guarding bufferedCount with a lock on that buffer. It stops with
 * errorCode 10 if there is no stream, 8 on an IOException, and 6 at end of stream.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

// фонова підзадача, що виконує зчитування Bluetooth-сокета
class BtReaderTask implements Runnable
{
	public void run()
	{
		InputStream istream;
		synchronized (BluetoothClient.receiveBuffer)
		{
			istream = BluetoothClient.inputStream;
		}

		if (istream == null) {
			Log.d ("BTClient", "doBgThread_ReadBtSocket - Socket already closed.");
			BluetoothClient.errorCode = 10;
			return;
		}

		BluetoothClient.resetReadPosition();
		BluetoothClient.errorCode = 0;

		while (true)
		{
			int offset;
			int count;

			synchronized (BluetoothClient.receiveBuffer)
			{
				offset = BluetoothClient.bufferedCount;
				// Free space left after the buffered bytes; at 2048 buffered bytes this is 0 and
				// the loop sleeps until a reader resets the count.
				count = 2048 - offset;
			}

			if (count <= 0) {
				// очікуємо звільнення буфера
				SystemClock.sleep(10);
				continue;
			}

			int readCount = -1;

			try
			{
				// The read runs outside the lock, so resetReadPosition may zero bufferedCount
				// meanwhile.
				readCount = istream.read(BluetoothClient.receiveBuffer, offset, count);
			}
			catch (IOException e)
			{
				Log.d ("BTClient", "doBgThread_ReadBtSocket IOException: " + e.getMessage());

				BluetoothClient.errorCode = 8;
				return;
			}

			if (readCount < 0) {
				BluetoothClient.errorCode = 6;
				return;
			}

			// перевіряємо чи не змінилася позиція читання поза нашим циклом
			synchronized (BluetoothClient.receiveBuffer)
			{
				// If the count was reset during the read, the new bytes move to the front: offset
				// 100 and 20 bytes read copies 100..119 to 0..19, so the count becomes 20.
				if (offset != BluetoothClient.bufferedCount)
				{
					for (int i = 0; i < readCount; i++) {
						BluetoothClient.receiveBuffer[i] = BluetoothClient.receiveBuffer[offset + i];
					}
					BluetoothClient.bufferedCount = readCount;
				} else {
					BluetoothClient.bufferedCount += readCount;
				}
			}
		}
	}
}
