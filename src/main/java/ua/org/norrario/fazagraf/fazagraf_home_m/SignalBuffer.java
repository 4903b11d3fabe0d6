package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.util.Arrays;

// буфер сигналу ЕКГ
// містить до 1000000 відліків сигналу ЕКГ
class SignalBuffer
{
	// максимальна кількість відліків у буфері
	private final int allocated = 1000000;

	// розмір виділеного буфера (у відліках)
	private int capacity = 0;
	// виділену пам'ять
	private short[] data = null;
	// поточна позиція читання
	private int readPos = 0;
	// поточна кількість записаних вхідних відліків
	private int count = 0;
	// масштаб сигналу ЕКГ
	private float gain = 0.0f;

	private double sampleRate;
	private int prevIndex;
	private int lastIndex;

	private float offset; // initial offset

	// ----- SignalBuffer ---------------------------------------------------------------------------
	// конструктор класу SignalBuffer
	public SignalBuffer()
	{
		data = new short[allocated];
		// Capacity stays at 1000000 samples; writes past it are cut short rather than failing.
		capacity = (data == null) ? 0 : allocated;

		reset(1.0, 1.0f, 0);
	}

	// ----- getGain -----------------------------------------------------------------------------------
	// надати значення поля <gain>
	public float getGain()
	{
		return gain;
	}

	// ----- readSamples ---------------------------------------------------------------------------
	// зчитати зазначену кількість відліків з поточної позиції або зазначену (якщо start != -1)
	public int readSamples (int start, int count, short[] buffer)
	{
		int readCount = -1;

		// A negative start continues from the last read position.
		if (start < 0) start = readPos;

		for (;;) {
			// Returns -1 for a bad count, a null buffer or a start at or past the written count.
			if (count <= 0 || buffer == null || start >= this.count) break;

			readCount = count;
			if (readCount > this.count - start) readCount = this.count - start;

			for (int i = 0; i < readCount; i++) {
				buffer[i] = data[start + i];
			}

			readPos = start + readCount;
			break;
		}

		return readCount;
	}

	// ----- addSample -----------------------------------------------------------------------------
	// додати в буфер наступний вхідний одиничний відлік
	// (якщо буфер не заповнений)
	public int addSample (short value)
	{
		int resultCount = 0;

		if (count < capacity) {
			data[count++] = value;
			resultCount = 1;
		}
		return resultCount;
	}

	// ----- writeSamples ---------------------------------------------------------------------------------
	// записати вказану кількість відліків у буфер з позиції start (або в кінець, якщо start < 0)
	public int writeSamples(short[] source, int offset, int count, int start)
	{
		int resultCount = 0;

		for (;;) {
			if (source == null || offset < 0 || count <= 0 || (start >= 0 && start >= capacity)) break;
			resultCount = count;

			if (start < 0) start = this.count;
			// Writes are truncated at capacity, e.g. writing 600 samples at 999800 stores 200 and
			// returns 200.
			if (resultCount > capacity - start) resultCount = capacity - start;

			for (int i=0; i<resultCount; i++) {
				data[start + i] = source[offset + i];
			}

			// Count only grows, so overwriting earlier samples never shortens the buffer.
			if (this.count < start + resultCount) { this.count = start + resultCount; }
			break;
		}

		return resultCount;
	}

	// ----- reset ------------------------------------------------------------------------------
	// ініціалізувати буфер
	// sampleRate - частота дискретизації, gain - масштаб сигналу, offset - зміщення
	public void reset(double sampleRate, float gain, float offset)
	{
		this.sampleRate = sampleRate;

		this.gain = gain;
		this.offset = offset;

		if (data != null) {
			// Zero-fills the whole buffer so old samples never show in a drawn range.
			Arrays.fill(data, 0, data.length, (short)0);
		}

		count = 0;
		prevIndex = -1;
		lastIndex = -1;

		rewind();
	}

	// ----- getCapacity ------------------------------------------------------------------------
	// надати значення поля <capacity>
	public int getCapacity()
	{
		return capacity;
	}

	// ----- getCount ------------------------------------------------------------------------
	// надати значення поля <count>
	public int getCount()
	{
		return count;
	}

	// ----- getData ----------------------------------------------------------------------------
	// надати значення поля <data>
	public short[] getData()
	{
		return data;
	}

	// ----- rewind ----------------------------------------------------------------------------
	// змінити поточну позицію читання на початок буфера
	public void rewind()
	{
		// встановлюємо новий маркер на початку буфера
		readPos = 0;
	}
}
