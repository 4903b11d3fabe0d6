/*
 * Hosts the main screen as one activity whose state sits in static fields, so helper classes and
 * runnables reach it through instance. onCreate sets up preferences and window flags. onResume
 * checks storage permission on API 23 and later, and only once it is held runs initApp, which
 * builds the UI, loads the default patient name and schedules a reset task. startMeasurement stops
 * drawing and sound and zeroes counters before it optionally opens a recording file. Results from
 * the external client app return through onActivityResult, and Back runs whatever runnable was
 * last given to setBackHandler.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class Fazagraf_Home_M_Activity extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Set in onCreate; the static helpers dereference it, so they can only run after onCreate.
	 */
	static Fazagraf_Home_M_Activity instance = null;
	/**
	 * Makes initApp build the UI and loader once per process; onDestroy kills the process, so a
	 * new launch starts with this set to true again.
	 */
	static private boolean firstRun = true;
	static SharedPreferences prefs = null;
	/**
	 * Run by onBackPressed; while it is null, Back only shows a toast.
	 */
	private static Runnable backHandler = null;
	private static LinearLayout rootLayout = null;
	private static Button questionButton = null;
	private static Button menuButton = null;
	static TextView patientLabel = null;
	static Button soundButton = null;
	static boolean soundActive = false;
	static boolean soundPaused = false;
	static Button ecgButton = null;
	private static Button fileButton = null;
	private static Button thermometerButton = null;
	private static Button heartRateButton = null;
	private static Button stateButton = null;
	private static Button patientButton = null;
	private static Button archiveButton = null;
	private static Button doctorButton = null;
	static ActivationCodeScreen recorder = null;
	static FazReader session = null;
	private static EcgRecorder timer = null;
	static boolean running = false;
	static SignalHeader dataSource = null;
	static DoctorLetterView doctorLetterView = null;
	/**
	 * These counters and statistics are zeroed on every startMeasurement call.
	 */
	static int measurementCount = 0;
	static float currentBt = 0.0f;
	static float meanBt = 0.0f;
	static float sigmaBt = 0.0f;
	private static boolean permissionGranted = false;

	static Runnable onSoundReady = new FinishActivityRunnable();
	private static Runnable onMeasureReady = new ProcessEcgTask();
	private static Runnable onStopReady = new EmptyTask();

	private static String patientName = null;

	/**
	 * Shows a placeholder when no name is loaded, otherwise the name plus a new-record suffix. It
	 * then restarts the measurement without opening a file, which needs buildUi to have run first.
	 */
	private static void updatePatientLabel() {
		if (patientName == null || patientName.length() == 0) {
			patientLabel.setText(R.string.FHM_label_patient_not_selected);
		} else {
			patientLabel.setText(patientName + " - "
					+ instance.getString(R.string.FHM_label_new_record));
		}
		startMeasurement(false);
	}

	private static void showDiacardNotInstalledError() {
		UiHelper.showToast(instance
				.getString(R.string.FHM_message_error_diacard_program_isnt_installed),
				Toast.LENGTH_LONG);
	}

	public static Fazagraf_Home_M_Activity getInstance() {
		return instance;
	}

	/**
	 * The target is checked for resolvability first, which shows the error toast if it is missing.
	 * ActivityNotFoundException is also caught, so a failed launch ends in the same toast.
	 */
	void startTelecardian(Intent intent, int requestCode) {
		if (!checkTelecardianInstalled(true))
			return;
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showDiacardNotInstalledError();
		}
	}

	/**
	 * A null view restores the main layout built by buildUi.
	 */
	static void setContent(View view) {
		if (view != null)
			instance.setContentView(view);
		else
			instance.setContentView(rootLayout);
	}

	static public void setBackHandler(Runnable handler) {
		backHandler = handler;
	}

	/**
	 * Only these four buttons are toggled; the ecg, file, patient and archive buttons keep their
	 * state.
	 */
	static void setButtonsEnabled(boolean b) {
		thermometerButton.setEnabled(b);
		heartRateButton.setEnabled(b);
		stateButton.setEnabled(b);
		doctorButton.setEnabled(b);
	}

	/**
	 * Returns true when at least one activity accepting the default category matches the intent.
	 */
	private static boolean isIntentResolvable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> resolveInfoList = packageManager
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		final int results = resolveInfoList.size();
		return results > 0;
	}

	static void resetSound() {
		soundActive = false;
		soundPaused = false;
		soundButton.setVisibility(View.GONE);
	}

	/**
	 * Assumes rootLayout has a child at index 1, which is the middle frame added in buildUi. It
	 * swaps that child for v, so the top bar (index 0) and bottom bar (index 2) stay in place.
	 */
	static void replaceGraphView(View v) {
		rootLayout.removeViewAt(1);
		rootLayout.addView(v, 1);
	}

	/**
	 * Stopping, disabling the buttons, zeroing and re-initialising the recorder all happen before
	 * any file is opened. With isNew true, a missing dir or name returns quietly, and an open
	 * error shows a toast and returns before the button text changes or recording starts. With
	 * isNew false, only the graph is cleared.
	 */
	static void startMeasurement(boolean isNew) {
		stopAll();
		setButtonsEnabled(false);
		running = false;
		measurementCount = 0;
		currentBt = 0;
		meanBt = 0;
		sigmaBt = 0;
		EcgRecorder.init(prefs, onMeasureReady);
		if (isNew) {
			dataSource.reset();
			session = new EcgFazReader();
			String path = SignalSettingsPanel.getFileDir();
			String name = SignalSettingsPanel.getFileName();
			if ((path == null) || (path.length() <= 0) || (name == null)
					|| (name.length() <= 0))
				return;
			String error = session.open(path, name, dataSource);
			if (error != null) {
				UiHelper.showToast(error, Toast.LENGTH_LONG);
				return;
			}
			ecgButton.setText(R.string.FHM_button_stop);
			EcgRecorder.startRecording(session, 1000.0f);
		} else {
			EcgRecorder.clearGraph();
		}
	}

	static void stopAll() {
		GraphPanel.drain();
		resetSound();
	}

	/**
	 * Restores the default Back handler and the main layout before starting a new recording.
	 */
	static void restartApp() {
		setBackHandler(onSoundReady);
		instance.setContentView(rootLayout);
		startMeasurement(true);
	}

	static void stopMeasure() {
		resetSound();
		EcgRecorder.showPanel();
	}

	/**
	 * Targets an explicit component; the result is false when that class cannot be resolved on the
	 * device.
	 */
	private static boolean checkTelecardianInstalled(boolean showError) {
		boolean result = false;
		Intent intent = new Intent();
		intent.setClassName("com.solvaig.telecardian.client",
				"com.solvaig.telecardian.client.views.MainActivity");
		result = isIntentResolvable(instance, intent);
		if (!result && showError)
			showDiacardNotInstalledError();
		return result;
	}
	
	/**
	 * Called from onResume and from the permission callback; after the first run, firstRun makes
	 * later calls do nothing.
	 */
	private void initApp() {
		if (firstRun) {
			firstRun = false;
			SignalSettingsPanel.initialize(prefs);
			{
				// A launch extra named FAZ_FILE_NAME preselects a file before the UI is built.
				Bundle b = getIntent().getExtras();
				if (b != null) {
					if (b.containsKey("FAZ_FILE_NAME")) {
						String path = b.getString("FAZ_FILE_NAME");
						SignalSettingsPanel.onFileChosen(new File(path));
					}
				}
			}
			dataSource = new SignalHeader();
			recorder = new ActivationCodeScreen();
			// Forced to null so that buildUi builds a fresh layout.
			rootLayout = null;
			buildUi();
			setContentView(rootLayout);
			timer = new EcgRecorder();
			EcgRecorder.init(prefs, onMeasureReady);
			// Loader id 1 matches onCreateLoader and onCursorLoaded; when it finishes, it sets
			// patientName and calls updatePatientLabel.
			getLoaderManager().initLoader(1, null, this);
			{
				final Fazagraf_Home_M_Activity parent = this;
				Handler handler = new Handler();
				// The Handler is created on the thread running initApp, so the task runs there 500
				// ms later.
				handler.postDelayed(new ResetStateTask(parent), 500);
			}
		}
	}
	
	/**
	 * Only reads the current grant into permissionGranted; it never asks the user.
	 */
	private void checkStoragePermission() {
		permissionGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED;
	}

	final void requestStoragePermissionIfNeeded() {
		requestStoragePermission();
    }

	/**
	 * Request code 1 is the only code that onRequestPermissionsResult handles.
	 */
	private void requestStoragePermission() {
		requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
	}
	
	/**
	 * Builds three rows into rootLayout: a top bar, a middle text frame at index 1 that
	 * replaceGraphView swaps out, and a bottom button bar. It does nothing when rootLayout already
	 * exists.
	 */
	private void buildUi() {
		if (rootLayout == null) {
			rootLayout = UiHelper.createRootLayout();
			{
				LinearLayout ll = UiHelper.createHorizontalLayout();
				questionButton = UiHelper.createWeightedButton(0f, true, true,
						false, true, true);
				questionButton.setText(" ? ");
				questionButton.setTypeface(Typeface.DEFAULT_BOLD);
				questionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						questionButton.getTextSize() * 1.6f);
				questionButton.setOnClickListener(new ConnectClickListener(this));
				ll.addView(questionButton);
				menuButton = UiHelper.createWeightedButton(0f, true, true,
						false, true, true);
				menuButton.setText(" \u2261 ");
				menuButton.setTypeface(Typeface.DEFAULT_BOLD);
				menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						menuButton.getTextSize() * 1.6f);
				menuButton.setOnClickListener(new ClearDataClickListener(this));
				patientLabel = UiHelper.createFullTextView();
				patientLabel.setMinLines(1);
				patientLabel.setTextColor(Color.BLACK);
				patientLabel.setBackgroundColor(0xFFBBCCBB);
				patientLabel.setGravity(Gravity.CENTER);
				patientLabel.setText(R.string.FHM_label_patient_names);
				ll.addView(patientLabel);
				soundButton = UiHelper.createWeightedButton(0f, true, true,
						true, true, true);
				soundButton.setText(R.string.FHM_button_sound);
				soundButton.setTypeface(Typeface.DEFAULT_BOLD);
				soundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						soundButton.getTextSize() * 1.2f);
				// Hides soundButton and clears both sound flags until sound is started elsewhere.
				resetSound();
				soundButton.setOnClickListener(new StopServicesClickListener(this));
				ll.addView(soundButton);
				rootLayout.addView(ll);
			}
			{
				TextView v = UiHelper.createBackgroundTextView(1.0f);
				v.setMinLines(1);
				v.setTextColor(Color.BLACK);
				v.setBackgroundColor(0xFFBBCCBB);
				v.setGravity(Gravity.LEFT);
				v.setText(R.string.FHM_label_middle_frame);
				rootLayout.addView(v);
			}
			{
				LinearLayout ll = UiHelper.createHorizontalLayout();
				ecgButton = UiHelper.createDefaultButton(0f, true);
				ecgButton.setText(R.string.FHM_button_ecg);
				ecgButton.setTypeface(Typeface.DEFAULT_BOLD);
				ecgButton.setOnClickListener(new ToggleMeasureClickListener(this));
				ll.addView(ecgButton);
				fileButton = UiHelper.createDefaultButton(0f, true);
				fileButton.setText(R.string.FHM_button_file);
				fileButton.setTypeface(Typeface.DEFAULT_BOLD);
				fileButton.setOnClickListener(new ResetMeasurementClickListener(this));
				thermometerButton = UiHelper.createDefaultButton(0f, true);
				thermometerButton
						.setText(R.string.FHM_button_thermometer);
				thermometerButton.setTypeface(Typeface.DEFAULT_BOLD);
				thermometerButton.setOnClickListener(new StartMeasurementClickListener(this));
				ll.addView(thermometerButton);
				heartRateButton = UiHelper.createDefaultButton(0f, true);
				heartRateButton.setText(R.string.FHM_button_heart_rate);
				heartRateButton.setTypeface(Typeface.DEFAULT_BOLD);
				heartRateButton.setOnClickListener(new ConnectDeviceClickListener(this));
				ll.addView(heartRateButton);
				stateButton = UiHelper.createDefaultButton(0f, true);
				stateButton
						.setText(R.string.FHM_button_state);
				stateButton.setTypeface(Typeface.DEFAULT_BOLD);
				stateButton.setOnClickListener(new ComputeResultClickListener(this));
				ll.addView(stateButton);
				patientButton = UiHelper.createDefaultButton(0f, true);
				patientButton
						.setText(R.string.FHM_button_patient);
				patientButton.setTypeface(Typeface.DEFAULT_BOLD);
				patientButton.setOnClickListener(new PickPatientClickListener(this));
				ll.addView(patientButton);
				archiveButton = UiHelper.createDefaultButton(0f, true);
				archiveButton.setText(R.string.FHM_button_archive);
				archiveButton.setTypeface(Typeface.DEFAULT_BOLD);
				archiveButton.setOnClickListener(new PickInvestigationClickListener(this));
				ll.addView(archiveButton);
				doctorButton = UiHelper.createDefaultButton(0f, true);
				doctorButton.setText(R.string.FHM_button_doctor);
				doctorButton.setTypeface(Typeface.DEFAULT_BOLD);
				doctorButton.setOnClickListener(new SaveFileClickListener(this));
				rootLayout.addView(ll);
			}
		}
	}

	/**
	 * Uses request code 100, so cancelling it shows the input-interrupted toast in
	 * onActivityResult.
	 */
	final void openRecView() {
		Intent startIntent = new Intent();
		startIntent.setClassName("com.solvaig.telecardian.client",
				"com.solvaig.telecardian.client.views.RecViewActivity");
		startIntent.putExtra("MODE", 2);
		startTelecardian(startIntent, 100);
	}

	/**
	 * Only loader 1 is handled; a null or empty cursor clears patientName before the label is
	 * updated.
	 */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 1:
			if (cursor != null && cursor.moveToFirst())
				patientName = cursor.getString(cursor
						.getColumnIndex("name"));
			else
				patientName = null;
			updatePatientLabel();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 100 and 102 share handling. RESULT_OK with a non-empty FAZ_FILE_NAME selects that
		// file and starts a new measurement. A cancel shows a toast chosen by the request code,
		// and any other result shows the numeric code.
		switch (requestCode) {
		case 100:
		case 102:
			if (resultCode == RESULT_OK) {
				String path = data.getExtras()
						.getString("FAZ_FILE_NAME");
				if (path == null || path.length() == 0) {
					UiHelper
							.showToast(
									getString(R.string.FHM_message_diacard_name_of_faz_file_not_generated),
									Toast.LENGTH_LONG);
					break;
				}
				SignalSettingsPanel.onFileChosen(new File(path));
				startMeasurement(true);
			} else if (resultCode == RESULT_CANCELED) {
				if (requestCode == 100)
					UiHelper.showToast(
							getString(R.string.FHM_message_ecg_input_is_interrupted),
							Toast.LENGTH_LONG);
				else
					UiHelper.showToast(
							getString(R.string.FHM_message_archive_file_isnt_selected),
							Toast.LENGTH_LONG);
			} else {
				UiHelper.showToast(getString(R.string.FHM_message_diacard_error_code) + " " + resultCode, Toast.LENGTH_LONG);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Lets each screen choose what Back does through setBackHandler.
		if (backHandler != null)
			backHandler.run();
		else
			UiHelper.showToast(getString(R.string.FHM_message_return_isnt_provided),
					Toast.LENGTH_LONG);
	}

	/**
	 * requestWindowFeature must come before any content is set; here content is only set later, in
	 * initApp.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// prefs is static, so later activity instances reuse the first one created.
		if (prefs == null) {
			prefs = getSharedPreferences("PrefOptions", Context.MODE_PRIVATE);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setBackHandler(onSoundReady);
		UiHelper.setActivity(instance);
		UiHelper.initMetrics();
	}

	/**
	 * Queries only the name column for the default patient from the external archive provider;
	 * unknown ids return null.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		switch (id) {
		case 1:
			String[] projection = { "name" };
			cursorLoader = new CursorLoader(this, Uri
					.parse("content://com.solvaig.telecardian.provider.Archive/defaults/patient"),
					projection, null, null, null);
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Killing the process drops all static state, including firstRun and rootLayout.
		Process.killProcess(Process.myPid());
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		onCursorLoaded(loader, cursor);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}

	// Callback with the request from calling requestPermissions(...)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Code 1 comes from requestStoragePermission. A grant runs initApp, and a denial or empty
		// result finishes the activity.
		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted.
				permissionGranted = true;
				initApp();
			} else {
				// Permission denied.
				permissionGranted = false;
				instance.finish();
			}
			break;
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runtime permission checks apply from API 23; earlier versions treat the permission as
		// already granted.
		if (Build.VERSION.SDK_INT >= 23) {
			checkStoragePermission();
			if (!permissionGranted) {
				new AlertDialog.Builder(instance, 1)
				.setTitle(getString(R.string.FHM_message_permission_request_header))
				.setMessage(getString(R.string.FHM_message_permission_request_msg_1) + "\n" +
							getString(R.string.FHM_message_permission_request_msg_2) + "\n" +
							getString(R.string.FHM_message_permission_request_msg_3)
						)
				.setPositiveButton("OK", new StopDialogClickListener(this)).show();
				// Returns before initApp, which then runs from onRequestPermissionsResult or from
				// a later onResume once permission is held.
				return;
			}
		} else
			permissionGranted = true;
		initApp();
	}
}
