package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/* підключаємося до пристрою через Bluetooth */
public class BluetoothClient
{
	/**
	 * Standard Serial Port Profile UUID for Bluetooth RFCOMM links.
	 */
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Indexed by errorCode: 6 for end of stream, 8 for an IOException and 10 for a closed socket,
	 * as set by BtReaderTask.
	 */
	private static final String[] errorMessages =
	{
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_no_error),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_no_bluetooth),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_bluetooth_off_1) + "\n" + UiHelper.getActivity().getString(R.string.SDM_BTC_error_bluetooth_off_2),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_bad_start_byte),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_bad_length_field),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_receive_timeout),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_reading_packet),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_long_packet),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_exception),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_bad_packet_format),
			UiHelper.getActivity().getString(R.string.SDM_BTC_error_bt_socket_closed),
	};

	static int errorCode = 0; // код помилки

	private static byte[] spareBuffer = new byte[2048]; // ще буфер
	static byte[] receiveBuffer = new byte[2048]; // буфер вхідних символів Bluetooth
	static int bufferedCount = 0; // кількість буферизованих вхідних символів Bluetooth

	private static Thread readThread = null; // фоновий потік зчитування Bluetooth-сокета
	private static byte frameState = 0; // статус пакета повідомлення, що аналізується
	private static int frameLength = 0; // довжина поточного пакета повідомлення
	private static byte checksumByte = 0; // поточна контрольна сума пакета повідомлення
	private static byte[] frameBuffer = new byte[2048]; // буфер для зберігання вхідних пакетів повідомлень

	public static int connectionStatus = 0; // стан з'єднання Bluetooth

	private static int[] sampleTimes = new int [1000]; // час фіксації відліків сигналу ЕКГ
	private static int sampleIndex = 0; // поточний індекс відліку сигналу ЕКГ, що використовується

	private static BluetoothAdapter bluetoothAdapter = null; // адаптер, що використовується при роботі з Bluetooth
	private static BluetoothDevice[] pairedDevices = null; // сполучені пристрої Bluetooth
	private static int pairedDeviceCount = 0; // кількість сполучених пристроїв Bluetooth

	private static boolean connected = false;

	static int startByte = 0;
	static int lengthField = 0;
	static int bytesRead = 0;
	static int bytesWritten = 0;
	static int retries = 0;
	static int timeoutMs = 0;
	static int sequence = 0;
	static int packetIndex = 0;
	static int checksum = 0;
	static int errorFlag = 0;
	static int lastError = 0;

	private static BluetoothSocket socket = null;
	static InputStream inputStream = null; // об'єкт читання вхідного сигналу через Bluetooth
	private static OutputStream outputStream = null; // об'єкт відправлення вихідного сигналу через Bluetooth
	
	private static Runnable readTask = new BtReaderTask();

	// --- CheckBluetooth ----------------------------------------------------------------------------
	// перевірити наявність Bluetooth-адаптера
	public static int checkBluetooth()
	{
		int returnCode = 0; // no error

		// Single-pass loop used only so each failure can break out with its return code.
		for (;;) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter == null) { returnCode = 1; break; } // we don't have bluetooth on this device
			// The adapter is cleared when disabled so the device getters return the no-device text
			// and zero count.
			if (!bluetoothAdapter.isEnabled()) { bluetoothAdapter = null; returnCode = 2; break; } // bluetooth is inactive

			Set<BluetoothDevice> pairedSet = bluetoothAdapter.getBondedDevices();

			pairedDeviceCount = pairedSet.size();
			// With no paired devices the previous array is kept, but pairedDeviceCount 0 still
			// makes the getters report none.
			if (pairedDeviceCount > 0) {
				pairedDevices = new BluetoothDevice[pairedDeviceCount];
				pairedSet.toArray(pairedDevices);
			}

			break;
		}

		return returnCode;
	}

	// ----- GetDeviceName ---------------------------------------------------------------------------------
	// одержати ім'я пристрою
	public static String getDeviceName(int deviceIndex)
	{
		if (bluetoothAdapter != null && pairedDevices != null &&
			deviceIndex >= 0 && deviceIndex < pairedDeviceCount)
		{
			return pairedDevices[deviceIndex].getName();
		}
		return UiHelper.getActivity().getString(R.string.SDM_BTC_error_no_device);
	}

	// ----- GetDeviceCount ---------------------------------------------------------------------------------
	// одержати кількість сполучених пристроїв
	public static int getDeviceCount()
	{
		if (bluetoothAdapter != null && pairedDevices != null) {
			return pairedDeviceCount;
		}
		return 0;
	}

	// ----- GetDeviceAddress ---------------------------------------------------------------------------------
	// одержати MAC-адресу пристрою
	public static String getDeviceAddress(int deviceIndex)
	{
		if (bluetoothAdapter != null && pairedDevices != null &&
				deviceIndex >= 0 && deviceIndex < pairedDeviceCount)
		{
			return pairedDevices[deviceIndex].getAddress();
		}
		return UiHelper.getActivity().getString(R.string.SDM_BTC_error_no_device);
	}

	// ----- ResetReadPosition ------------------------------------------------------------------------
	// скинути кількість буферизованих вхідних символів
	static void resetReadPosition()
	{
		// receiveBuffer is the lock shared with the reader thread for bufferedCount and the stream
		// reference.
		synchronized (receiveBuffer) {
			bufferedCount = 0;
		}
	}
}
