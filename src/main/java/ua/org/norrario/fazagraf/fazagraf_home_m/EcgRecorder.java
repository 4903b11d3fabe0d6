package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

	/* записуємо сигнал ЕКГ на телефон */
class EcgRecorder
{
	static byte state = 0; // стан запису сигналу ЕКГ (0 - очікування, 1 - запис)
	static EcgPlotView graphView = null; // вікно відображення графіка ЕКГ
	static Handler handler = new Handler(); // обробник, що дозволяє виконувати затримані дії
	static boolean paused = false; // пауза в записі сигналу ЕКГ
	static boolean restartRequested = false; // запит на повторну перевірку стану після зупинки запису
	static int sampleCount = 0; // кількість вхідних відліків сигналу ЕКГ

	static short[] sampleBuffer = new short[1000]; // вхідні відліки сигналу ЕКГ
	static FazReader source = null; // джерело вхідних відліків сигналу ЕКГ

	private static Runnable checkStateTask = new StateCheckTask(); // виконувана дія, що перевіряє стан запису сигналу ЕКГ
	private static Runnable rrNotifyTask = new RrIntervalNotifier(); // виконувана дія, що повідомляє про РР-інтервали
	private static Runnable refreshTextTask = new RefreshTextTask(); // виконувана дія, що оновлює текст повідомлення
	static Runnable stopTask = new StopRecordingTask(); // виконувана дія, що зупиняє запис сигналу ЕКГ

	private static Runnable finishCallback = null; // виконувана дія, що викликається після зупинки запису

	private static LinearLayout rootLayout = null; // базовий макет, що містить панель запису сигналу ЕКГ
	private static TextView messageView = null; // поле повідомлень у нижній частині панелі
	private static LinearLayout panelLayout = null; // додатковий макет панелі (не використовується)
	private static Button actionButton = null; // кнопка панелі (не використовується)
	private static Button secondButton = null; // додаткова кнопка (не використовується)

	private static CountDownTimer sampleTimer = null; // таймер, що періодично зчитує відліки сигналу ЕКГ
	private static CountDownTimer countdownTimer = null; // таймер зворотного відліку

	private static long lastTickTime = 0; // час до завершення таймера на момент останнього оновлення графіка (у мілісекундах)

	private static int packetCount = 0; // кількість оброблених пакетів вхідних відліків сигналу ЕКГ
	private static String errorMessage = null; // повідомлення про помилку

	private static int peakIndex = -1; // поточна позиція кінця відображуваного фрагмента графіка

	private static short[] rawBuffer = new short[4000]; // додатковий буфер відліків (не використовується)
	private static short[] filteredBuffer = new short[4000]; // вихідні відліки детектора QRS

	private static MovingAverageFilter firstFilter = null; // перший фільтр шуму відліків сигналу ЕКГ (від низькочастотних дрейфів сигналу)
	private static boolean useFirstFilter = true; // застосувати перший фільтр відліків сигналу ЕКГ

	private static FirFilter secondFilter = null; // другий фільтр шуму відліків сигналу ЕКГ (фільтр нижніх частот)
	private static boolean useSecondFilter = true; // застосувати другий фільтр відліків сигналу ЕКГ

	private static BeatDetector qrsDetector = null; // детектор QRS-комплексів сигналу ЕКГ
	private static SignalFilter tsymCalculator = null; // калькулятор показника Tsym

	static BeatBuffer rrCalculator = null; // буфер РР-інтервалів сигналу ЕКГ

	private static SignalBuffer ecgBuffer = null; // буфер вхідних відліків сигналу ЕКГ
	private static SignalBuffer smoothedBuffer = null; // допоміжний буфер калькулятора Tsym
	private static SignalBuffer differenceBuffer = null; // допоміжний буфер калькулятора Tsym
	private static SignalBuffer secondChannelBuffer = null; // буфер другого каналу відображення

	private static boolean dualChannel = false; // відображати другий канал

	// ------------------------------------------------------------------------------------------
	// надати панель запису сигналу ЕКГ
	public static void showPanel()
	{
		Fazagraf_Home_M_Activity.setBackHandler(checkStateTask);
		Fazagraf_Home_M_Activity.replaceGraphView(rootLayout);
	}

	// ------------------------------------------------------------------------------------------
	// намалювати фрагмент сигналу ЕКГ, що закінчується в позиції end
	private static void drawSegment(int start, int end)
	{
		if (end > 0) {
			// Converts the channel level from milliseconds to samples at 512 per second, e.g. a
			// level of 2000 gives 1024 samples back from end, clamped to the buffer start.
			int level = end - graphView.getChannelLevel(0) * 512 / 1000;
			if (level < 0) level = 0;

			graphView.lock();
			graphView.setChannelData(0, ecgBuffer.getData(), start, level, end, 512, ecgBuffer.getGain(), rrCalculator);
			if (dualChannel) {
				graphView.setChannelData(1, secondChannelBuffer.getData(), start, level, end, 512, secondChannelBuffer.getGain(), null);
			}
			graphView.unlock();
		}
	}

	// ----- init ---------------------------------------------------------------------------------
	// ініціалізувати панель запису сигналу ЕКГ
	static void init(SharedPreferences prefs, Runnable onFinish)
	{
		finishCallback = onFinish;

		// Views, filters and buffers are built once and reused across recordings; later calls only
		// swap the finish callback and reset the message.
		if (rootLayout == null) {
			dualChannel = SignalSettingsPanel.isAuxSignalPresent();

			createViews();

			firstFilter = new MovingAverageFilter();
			secondFilter = new FirFilter();
			tsymCalculator = new SignalFilter();

			rrCalculator = new BeatBuffer(512.0);

			ecgBuffer = new SignalBuffer();
			smoothedBuffer = new SignalBuffer();
			differenceBuffer = new SignalBuffer();
			if (dualChannel) secondChannelBuffer = new SignalBuffer();

			graphView.restoreState(prefs);
		}

		state = 0;

		messageView.setText("");
		updateMessage(true, true);

		showPanel();
	}

	// ----- StartRecording -----------------------------------------------------------------------
	// почати запис сигналу ЕКГ
	static void startRecording (FazReader reader, float sampleRate)
	{
		source = reader;

		useFirstFilter = SignalSettingsPanel.isDriftSuppressed();
		useSecondFilter = SignalSettingsPanel.isMainsSuppressed();

		// Window length in samples, 410 at 512 samples per second, is about 0.8 s.
		firstFilter.resetWindow(410);

		if (secondFilter.configure(FilterCoefficients.coefficients,
								   FilterCoefficients.tapCount,
								   FilterCoefficients.cutoffIndex,
								   FilterCoefficients.lowIndex,
								   FilterCoefficients.highIndex) <= 0)
		{
			errorMessage = UiHelper.getActivity().getString(R.string.SDM23_CT_error_lpf_init);
			updateMessage(true, true);
			return;
		}

		// Only types 0 and 1 create a detector; any other value keeps the previous detector, or
		// leaves it null on the first recording.
		switch (SignalSettingsPanel.getQrsDetectorType())
		{
			case 0: qrsDetector = new PeakDetector(); break;
			case 1: qrsDetector = new ValleyDetector(); break;
		}
		// Each failed setup leaves state at 0 and shows the error instead of starting the timers.
		if (qrsDetector.configure(512) <= 0)
		{
			errorMessage = UiHelper.getActivity().getString(R.string.SDM23_CT_error_qrs_det_init);
			updateMessage(true, true);
			return;
		}

		if (tsymCalculator.allocate(512) <= 0) {
			errorMessage = UiHelper.getActivity().getString(R.string.SDM23_CT_error_tsym_calc_init);
			updateMessage(true, true);
			return;
		}

		rrCalculator.reset(512.0);
		ecgBuffer.reset(512.0, 1.0f / 5000, 0);
		smoothedBuffer.reset(512.0, 1.0f / 5000, 0);
		differenceBuffer.reset(512.0, 1.0f / 5000, 0);
		if (dualChannel) secondChannelBuffer.reset(512.0, 1.0f / 5000, 0);

		restartRequested = false;
		peakIndex = -1;
		paused = false;
		packetCount = 0;
		sampleCount = 0;
		errorMessage = null;

		graphView.setFrozen(true);

		state = 1;
		updateMessage(false, true);

		// Zeroing the valid count disarms the RR notice until the detector sets a target again;
		// the check in processSamples needs it above zero.
		rrCalculator.setValidCount(0);
		source.finish();

		// Tick period in milliseconds from the given rate; a rate above 2000 would round to 0, so
		// it is held at 1.
		int timerPeriod = Math.round(1000 / sampleRate);
		if (timerPeriod <= 0) timerPeriod = 1;

		// The duration, 365 days in milliseconds, makes both timers run until cancelled by
		// stopRecording rather than finish on their own.
		sampleTimer = new EcgSampleTimer(31536000000L, timerPeriod).start();

		lastTickTime = 31536000000L;
		countdownTimer = new ElapsedTimer(lastTickTime, 30).start();
	}

	// ----- ClearGraph ----------------------------------------------------------------------------
	// видалити внутрішнє зображення графіка
	public static void clearGraph()
	{
		graphView.lock();
		graphView.setChannelData(0, null, 0, 0, 0, 512, 1, null);
		if (dualChannel) graphView.setChannelData(1, null, 0, 0, 0, 512, 1, null);
		// While recording, back does not leave the panel: it flags a restart and pauses, so the
		// sample timer posts the stop task on its next tick and updateMessage then reruns this
		// check in the idle state.
		graphView.unlock();
	}

	// ----- UpdateElapsed -------------------------------------------------------------------
	// зсунути графік відповідно до часу, що минув
	static void updateElapsed(long currentTime)
	{
		if (!paused) {
			// The timer counts down, so the previous remaining time minus the current one is the
			// time elapsed, e.g. 30 ms moves the end of the view by 15 samples.
			int elapsed = (int)(lastTickTime - currentTime);
			lastTickTime = currentTime;

			int count = ecgBuffer.getCount();
			if (count > 0) {
				peakIndex += elapsed * 512 / 1000;
				if (peakIndex >= count) peakIndex = count-1;

				// Keeps the drawn end between 128 and 768 samples behind the newest sample by
				// nudging it one sample per tick, so the view neither stalls nor runs ahead of the
				// data.
				int diff = (count - peakIndex - 1);
				if (diff > 768) peakIndex += 1;
				if (diff < 128) peakIndex -= 1;

				drawSegment(count, peakIndex);
			}
		}
	}

	// ----- UpdateMessage ---------------------------------------------------------------------------
	// оновити відображення повідомлення
	static void updateMessage(boolean forceUpdate, boolean doClearOnIdle)
	{
		switch (state)
		{
			case 0:
				if (errorMessage != null) {
					messageView.setText(errorMessage);
					messageView.setTextColor(0xFFFF4500);
				} else {
					// An empty message means no recording has finished yet, so the connect prompt
					// is shown; otherwise the success text replaces the previous message.
					if (messageView.length() == 0) {
						messageView.setText(UiHelper.getActivity().getString(R.string.SDM23_CT_msg_connect_electrodes) + "\n" +
											UiHelper.getActivity().getString(R.string.SDM23_CT_msg_press_start));
					} else {
						messageView.setText(UiHelper.getActivity().getString(R.string.SDM23_CT_msg_ecg_received_successfully));
					}
					messageView.setTextColor(0xFF000000);
				}
				messageView.setVisibility(View.VISIBLE);

				// Completes a back request made during recording, now that state is 0 and the
				// panel can be left.
				if (restartRequested) {
					restartRequested = false;
					checkStateTask.run();
				}
				break;

			case 1:
				if (doClearOnIdle) {
					messageView.setTextColor(0xFF000000);
					messageView.setVisibility(View.GONE);
				}
				break;
		}
	}

	// ----- Redraw ----------------------------------------------------------------------------
	// перемалювати графік
	public static void redraw()
	{
		graphView.refresh();
	}

	// ----- getErrorMessage ---------------------------------------------------------------------------------
	// надати повідомлення про помилку
	public static String getErrorMessage()
	{
		return errorMessage;
	}

	// ----- getEcgBuffer -----------------------------------------------------------------------------------
	// надати значення поля <ecgBuffer>
	public static SignalBuffer getEcgBuffer()
	{
		return ecgBuffer;
	}

	// ----- getRrCalculator ---------------------------------------------------------------------------
	// надати значення поля <rrCalculator>
	public static BeatBuffer getRrCalculator()
	{
		return rrCalculator;
	}

	// ----- CreateViews --------------------------------------------------------------------------
	// створити елементи вікна програми
	private static void createViews()
	{
		if (rootLayout != null) return;

		rootLayout = UiHelper.createWeightedLayout(1.0f);

		graphView = new EcgPlotView(UiHelper.getActivity(), (dualChannel ? 2 : 1));
		UiHelper.setLayoutWeight(graphView, 1.0f, true);
		rootLayout.addView(graphView);

		messageView = UiHelper.createToastView();
		messageView.setMinLines(3);
		messageView.setTextColor(0xFF000000);
		messageView.setBackgroundColor(0xFFBBCCBB);
		messageView.setGravity(Gravity.LEFT);
		messageView.setVisibility(View.GONE);
		rootLayout.addView(messageView);
	}

	// ----- ProcessSamples -----------------------------------------------------------------------
	// обробити відліки сигналу ЕКГ
	static void processSamples ()
	{
		// Both filters write back into the same array and may return fewer samples than they got,
		// so count is taken from each stage.
		int count = sampleCount;
		short[] buffer = sampleBuffer;

		// пропустити сигнал через перший фільтр
		if (useFirstFilter) {
			count = firstFilter.filter(buffer, count, buffer);
		}

		// пропустити сигнал через другий фільтр
		if (useSecondFilter) {
			count = secondFilter.filter(buffer, count, buffer);
		}

		if (count > 0) {
			int filteredCount = qrsDetector.process(buffer, count, ecgBuffer.getGain(), filteredBuffer, rrCalculator);

			ecgBuffer.writeSamples(buffer, 0, count, -1);
			if (dualChannel) secondChannelBuffer.writeSamples(filteredBuffer, 0, filteredCount, -1);

			tsymCalculator.process(ecgBuffer, smoothedBuffer, differenceBuffer, rrCalculator);
			packetCount++;

			// обробити нові R-інтервали
			if (rrCalculator.getValidCount() > 0 &&
				rrCalculator.getBeatCount() > rrCalculator.getValidCount())
			{
				rrCalculator.setValidCount(0);
				// Posted to the handler so the toast is shown from the handler's thread rather
				// than inside the sample processing.
				handler.post(rrNotifyTask);
			}
		}
	}

	// ----- StopRecording -----------------------------------------------------------------------
	// зупинити запис сигналу ЕКГ
	static void stopRecording()
	{
		if (countdownTimer != null) countdownTimer.cancel();
		if (sampleTimer != null) sampleTimer.cancel();

		// State must be 0 before updateMessage so it shows the final text and can run a pending
		// back request.
		state = 0;

		int count = ecgBuffer.getCount();
		drawSegment(count, count);

		graphView.setFrozen(false);

		updateMessage(true, true);
		finishCallback.run();
	}
}
