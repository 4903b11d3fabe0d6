package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

/**
 * Static holder for the settings screen: one shared set of widgets and values for the whole
 * process, built once by initialize and re-shown by attachPanel.
 */
class SignalSettingsPanel
{
   private static SharedPreferences prefs = null;
   private static LinearLayout rootLayout = null;
   private static TextView titleView = null;
   private static ScrollView scrollView = null;
   private static TableLayout table = null;
   private static TextView sigParamsLabel = null;
   private static TextView statusLabel = null;
   private static Button spareButton = null;
   private static TextView fileNameLabel = null;
   private static Button fileNameButton = null;
   static FileChooserDialog fileBrowser = null;
   private static String defaultDir = null;
   private static String fileDir = null;
   private static String fileName = null;
   private static TextView ecgParamsLabel = null;
   private static TextView driftLabel = null;
   private static ToggleButton driftToggle = null;
   private static TextView mainsLabel = null;
   private static ToggleButton mainsToggle = null;
   private static TextView auxLabel = null;
   private static ToggleButton auxToggle = null;
   private static TextView qrsLabel = null;
   private static Spinner qrsSpinner = null;
   private static ArrayAdapter qrsAdapter = null;
   /**
    * These arrays are built at class load, so the activity returned by UiHelper must already exist
    * when the class is first touched.
    */
   private static final String[] qrsOptions = new String[] {UiHelper.getActivity().getString(R.string.ModeOptions_label_qrs_det_fazagraf),
                                                            UiHelper.getActivity().getString(R.string.ModeOptions_label_qrs_det_new)};
   private static TextView userParamsLabel = null;
   private static TextView langLabel = null;
   private static Spinner langSpinner = null;
   private static ArrayAdapter langAdapter = null;
   private static final String[] langOptions = new String[] {UiHelper.getActivity().getString(R.string.ModeOptions_label_lang_ua),
                                                             UiHelper.getActivity().getString(R.string.ModeOptions_label_lang_ru),
                                                             UiHelper.getActivity().getString(R.string.ModeOptions_label_lang_en)};
   private static TextView debugLabel = null;
   private static ToggleButton debugToggle = null;
   private static TextView messageLabel = null;
   private static Button setButton = null;
   private static Button cancelButton = null;
   /**
    * A single task object is reused as the BACK handler every time the panel is attached.
    */
   private static Runnable saveTask = new SaveSettingsTask();

   /**
    * Shows the panel again; it must follow initialize, since rootLayout is null before that.
    */
   static void refresh()
   {
      // отобразить панель настроек режима работы
      attachPanel();
   }
   
   /**
    * Runs only on the first call; later calls keep the first SharedPreferences and widgets, even
    * if newPrefs differs.
    */
   static void initialize(SharedPreferences newPrefs)
   {
      // The panel must be built before loadSettings, because loading writes straight into the
      // toggles and spinners.
      if (rootLayout == null)
      {
         // создать контейнер для размещения всех непосредственно и опосредованно связанных с ним представлений
         buildPanel();
         if (prefs == null)
         {    // сохранить свойства
            prefs = newPrefs;
         }
         // путь к каталогу внешнего хранилища
         String fzDir = Environment.getExternalStorageDirectory().getPath();
         // путь к домашнему каталогу пользователя - хранилищу файлов сигналов
         defaultDir = fzDir + File.separator + "Fazagraf" + File.separator + "Signals";
         // прочитать состояние настройки параметров обработки данных и отобразить его
         loadSettings();
         // fileName is empty when no file was ever stored, so the button then shows an empty label
         // instead of its build-time text.
         fileNameButton.setText(fileName);
         // отвести место для открытия диалогового окна выбора файла сигнала
         fileBrowser = new FileChooserDialog(Fazagraf_Home_M_Activity.getInstance(), fzDir, fileDir, ".faz");
         // установить получатель сообщения выбора файла
         fileBrowser.addSelectionListener(new SignalFileListener());
      }
   }
   
   /**
    * Called from the file chooser; the new path is written to preferences at once, apart from
    * Apply or Cancel.
    */
   static void onFileChosen(File path)
   {
      // getParent may return null for a bare name, and null is then stored as the directory.
      fileDir = path.getParent();
      fileName = path.getName();
      fileNameButton.setText(fileName);
      // запомнить состояние настройки параметров обработки данных
      saveSettings();
   }

   /**
    * BACK is bound to saveTask, so leaving by BACK saves and restarts like Apply.
    */
   static void attachPanel()
   {  // зарегистрировать обработчик нажатия аппаратной кнопки BACK
      Fazagraf_Home_M_Activity.setBackHandler(saveTask);
      // установка содержания представления программы
      Fazagraf_Home_M_Activity.setContent(rootLayout);
   }
   
   /**
    * Returns an empty string when the package info cannot be found, so the version row may show
    * blank.
    */
   static String getAppVersion()
   {  
      Context context = UiHelper.getActivity();
      PackageManager manager =  context.getPackageManager();
      String version = "";
      try
      {
         version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
      }
      catch (PackageManager.NameNotFoundException e)
      {
         // обработка в режиме "проигнорировать"
      }
      return version;
   }

   static String getVersion()
   {
      return getAppVersion();
   }

   static String getFileDir()
   {
      return fileDir;
   }
   
   static String getFileName()
   {
      return fileName;
   }
   
   /**
    * These getters read the live widget state, so they reflect unsaved edits and need initialize
    * to have run first.
    */
   static boolean isDriftSuppressed()
   {
      return driftToggle.isChecked();
   }
   
   static boolean isMainsSuppressed()
   {
      return mainsToggle.isChecked();
   }
   
   static boolean isAuxSignalPresent()
   {
      return auxToggle.isChecked();
   }
   
   /**
    * The position is the index into qrsOptions: 0 or 1.
    */
   static int getQrsDetectorType()
   {
      return qrsSpinner.getSelectedItemPosition();
   }
   
   static boolean isDebugEnabled()
   {
      return debugToggle.isChecked();
   }
   
   /**
    * The guard makes a second call a no-op, so widgets are never duplicated in the layout.
    */
   private static void buildPanel()
   {
      if (rootLayout == null)
      {
         // создать область (столбец) для размещения всех непосредственно и опосредованно связанных с ней представлений
         rootLayout = UiHelper.createRootLayout();
         // создать текстовое представление для отображения названия режима работы и назначения в нем доступных пользователю настроек
         titleView = UiHelper.createToastView();
         titleView.setTextColor(Color.BLACK);
         titleView.setBackgroundColor(Color.WHITE);
         titleView.setText(UiHelper.getActivity().getString(R.string.ModeOptions_mode_header));
         titleView.setTypeface(Typeface.DEFAULT_BOLD);
         rootLayout.addView(titleView);
         // создать содержащее другие представления экранное окно вертикальной прокрутки на единственное дочернее представление
         scrollView = UiHelper.createScrollView();

         // создать таблицу для размещения представлений других видов
         table = UiHelper.createTableLayout();

         // создать текстовое представление для отображения названия параметров источника обрабатываемых данных
         sigParamsLabel = UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_sig_source_params),
                                                  0xff90d090, true);
         table.addView(sigParamsLabel);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         TableRow row;
         row = UiHelper.createTableRow();
         // создать текстовое представление для отображения элемента пользовательского управления
         fileNameLabel = UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_file_name), 0);
         row.addView(fileNameLabel);
         // создать активную кнопку для отражения и изменения значения данного элемента пользовательского управления
         fileNameButton = UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeOptions_button_file_name));
         // установить выравнивание в поле вывода
         fileNameButton.setGravity(Gravity.RIGHT);
         // установить получатель нажатия
         fileNameButton.setOnClickListener(new FileButtonListener());
         row.addView(fileNameButton);
         // добавить строку в таблицу
         table.addView(row);

         // создать текстовое представление для отображения названия параметров обработки данных для отображения
         ecgParamsLabel = UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_ecg_proc_params),
                                                  0xff90d090, true);
         table.addView(ecgParamsLabel);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         row = UiHelper.createTableRow();
         // создать текстовое представление для отображения элемента пользовательского управления
         driftLabel = UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_drift_comp), 0);
         row.addView(driftLabel);
         // создать переключатель для отражения и изменения значения данного элемента пользовательского управления
         driftToggle = UiHelper.createToggleButton(UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_off),
                                                   UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_on));
         // Build-time defaults; loadSettings overwrites them from preferences straight after
         // building.
         driftToggle.setChecked(true);
         row.addView(driftToggle);
         // добавить строку в таблицу
         table.addView(row);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         row = UiHelper.createTableRow();
         // создать текстовое представление для отображения элемента пользовательского управления
         mainsLabel = UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_suppress_50Hz), 0);
         row.addView(mainsLabel);
         // создать переключатель для отражения и изменения значения данного элемента пользовательского управления
         mainsToggle = UiHelper.createToggleButton(UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_off),
                                                   UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_on));
         mainsToggle.setChecked(true);
         row.addView(mainsToggle);
         // добавить строку в таблицу
         table.addView(row);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         row = UiHelper.createTableRow();
         // создать текстовое представление для отображения элемента пользовательского управления
         auxLabel = UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_aux_signal_1) +
                                                    "\n" +
                                                    UiHelper.getActivity().getString(R.string.ModeOptions_label_aux_signal_2), 0);
         row.addView(auxLabel);
         // создать переключатель для отражения и изменения значения данного элемента пользовательского управления
         auxToggle = UiHelper.createToggleButton(UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_off),
                                                 UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_on));
         auxToggle.setChecked(false);
         row.addView(auxToggle);
         // добавить строку в таблицу
         table.addView(row);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         row = UiHelper.createTableRow();
         // создать текстовое представление для отображения элемента пользовательского управления
         qrsLabel = UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_qrs_det_header), 0);
         row.addView(qrsLabel);
         // создать список для выбора вариантов значений параметра обработки данных
         qrsSpinner = UiHelper.createSpinner();
         qrsAdapter = UiHelper.createSpinnerAdapter();
         // заполнить список вариантов значениями из массива
         qrsAdapter.clear();
         for (int count = 0; count < qrsOptions.length; count++)
         {
            qrsAdapter.add(qrsOptions[count]);
         }
         qrsSpinner.setAdapter(qrsAdapter);
         // установить заголовок окна диалога выбора варианта значения
         qrsSpinner.setPrompt(UiHelper.getActivity().getString(R.string.ModeOptions_label_qrs_det_header) + ":");
         qrsSpinner.setOnItemSelectedListener(new QrsSpinnerListener());
         // Position 0 is the first QRS option; loadSettings forces the same value.
         qrsSpinner.setSelection(0);
         row.addView(qrsSpinner);
         // добавить строку в таблицу
         table.addView(row);

         // создать текстовое представление для отображения названия пользовательских параметров
         userParamsLabel = UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_user_int_params),
                                                   0xff90d090, true);
         table.addView(userParamsLabel);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         row = UiHelper.createTableRow();
         // создать текстовое представление для отображения элемента пользовательского управления
         langLabel = UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_lang_sound_1) +
                                                     "\n" +
                                                     UiHelper.getActivity().getString(R.string.ModeOptions_label_lang_sound_2), 0);
         row.addView(langLabel);
         // создать список для выбора вариантов значений элемента пользовательского управления
         langSpinner = UiHelper.createSpinner();
         langAdapter = UiHelper.createSpinnerAdapter();
         // заполнить список вариантов значениями из массива
         langAdapter.clear();
         for (int count = 0; count < langOptions.length; count++)
         {
            langAdapter.add(langOptions[count]);
         }
         langSpinner.setAdapter(langAdapter);
         // установить заголовок окна диалога выбора варианта значения
         langSpinner.setPrompt(UiHelper.getActivity().getString(R.string.ModeOptions_label_lang_sound_header));
         langSpinner.setOnItemSelectedListener(new LanguageSpinnerListener());
         // Position 1 is the second entry of langOptions, the default language.
         langSpinner.setSelection(1);
         row.addView(langSpinner);
         // добавить строку в таблицу
         table.addView(row);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         row = UiHelper.createTableRow();
         // создать текстовое представление для отображения элемента пользовательского управления
         debugLabel = UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_debug_msg), 0);
         row.addView(debugLabel);
         // создать переключатель для отражения и изменения значения данного элемента пользовательского управления
         debugToggle = UiHelper.createToggleButton(UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_off),
                                                   UiHelper.getActivity().getString(R.string.ModeOptions_toggle_btn_on));
         debugToggle.setChecked(false);
         row.addView(debugToggle);
         // добавить строку в таблицу
         table.addView(row);

         // создать текстовое представление для отображения служебных сообщений
         messageLabel = UiHelper.createTextView("", 0xff90d090, false);
         table.addView(messageLabel);

         // создать строку таблицы для размещения записи элемента пользовательского управления и его значения
         row = UiHelper.createTableRow();
         // создать активную кнопку для вызова метода принятия введенных настроек
         setButton = UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeOptions_button_set));
         setButton.setTypeface(Typeface.DEFAULT_BOLD);
         setButton.setOnClickListener(new ApplyButtonListener());
         row.addView(setButton);
         // создать активную кнопку для вызова метода отмены введенных настроек
         cancelButton = UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeOptions_button_cansel));
         cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
         cancelButton.setOnClickListener(new CancelButtonListener());
         row.addView(cancelButton);
         // добавить строку в таблицу
         table.addView(row);

         // создать строку таблицы для размещения версии программы
         row = UiHelper.createTableRow();
         row.addView(UiHelper.createUnpaddedTextView(UiHelper.getActivity().getString(R.string.ModeOptions_label_program_version), 0));
         // Version is read once at build time and not refreshed afterwards.
         row.addView(UiHelper.createUnpaddedTextView(getVersion(), 0));
         // добавить строку в таблицу
         table.addView(row);

         // ScrollView holds a single child, so every row goes into table and only the table is
         // added here.
         scrollView.addView(table);
         rootLayout.addView(scrollView);
      }
   }
   
   /**
    * Every flag is stored as a string; any value other than "0" reads as on, so "1", "yes" or "2"
    * all turn the toggle on.
    */
   private static void loadSettings()
   {
      // вытащить и записать полный путь к файлу с исходными данными для обработки
      fileDir = prefs.getString("InpFazFileFullPathWithoutName", defaultDir);
      // вытащить и записать название файла с исходными данными для обработки
      fileName = prefs.getString("InpFazFileNameOnly", "");
      // вытащить и записать состояние настройки параметров обработки сигналов - ^Компенсация дрейфа изолинии^
      String driftSetting = prefs.getString("DriftSuppression", "1");
      driftToggle.setChecked(driftSetting.compareTo("0") != 0);
      // вытащить и записать состояние настройки параметров обработки сигналов - ^Подавление сетевых наводок^
      String mainsSetting = prefs.getString("MainsSupplySuppression", "1");
      mainsToggle.setChecked(mainsSetting.compareTo("0") != 0);
      // вытащить и записать признак наличия в исследуемом сигнале вспомогательного сигнала
      String auxSignalSetting = prefs.getString("AUXSignalPresent", "0");
      auxToggle.setChecked(auxSignalSetting.compareTo("0") != 0);
      // тип метода детектирования комплексов QRS: сохраненное значение не используется, выбирается первый вариант
      String qrsDetectorTypeSetting = prefs.getString("QRSDetectorType", "");
      qrsSpinner.setSelection(0);
      // вытащить и записать язык, на котором дикторский голос будет произносить результат обработки сигнала
      String speakerLanguageSetting = prefs.getString("SpeakerLanguage", "");
      // Default is position 1; an empty, non-numeric or out-of-range value such as "7" or "-1"
      // falls back to it.
      int selector = 1;
      if (speakerLanguageSetting.length() > 0)
      {
         try
         {
            selector = Integer.parseInt(speakerLanguageSetting, 10);
         }
         // в случае ошибки выполнить подмену установки по умолчанию
         catch (NumberFormatException e)
         {
         }
      }
      // getCount checks against the adapter size (3), so a stored index stays usable if the option
      // list changes.
      if ((selector < 0) || (selector >= langSpinner.getCount()))
      {
         selector = 1;
      }
      langSpinner.setSelection(selector);
      // вытащить и записать состояние вывода отладочных сообщений
      String debugSetting = prefs.getString("DebugMessages", "0");
      debugToggle.setChecked(debugSetting.compareTo("0") != 0);
   }
   
   /**
    * Cancel path: widget state is overwritten with the stored values before the restart,
    * discarding unsaved edits.
    */
   static void reloadSettings()
   {
      // восстановить предыдущие настройки
      loadSettings();
      // инициировать перезапуск программы
      Fazagraf_Home_M_Activity.restartApp();
   }
   
   /**
    * Writes every field as a string in the same format loadSettings parses, with "1"/"0" for
    * toggles and indices for spinners.
    */
   private static void saveSettings()
   {
      // разместить во временной памяти новые установки настроек (изменения) в общем файле настроек
      SharedPreferences.Editor editor = prefs.edit();
      // записать полный путь к файлу с исходными данными для обработки
      editor.putString("InpFazFileFullPathWithoutName", fileDir);
      // записать название файла с исходными данными для обработки
      editor.putString("InpFazFileNameOnly", fileName);
      // записать состояние настройки параметров обработки сигналов - ^Компенсация дрейфа изолинии^
      editor.putString("DriftSuppression", driftToggle.isChecked() ? "1" : "0");
      // записать состояние настройки параметров обработки сигналов - ^Подавление сетевых наводок^
      editor.putString("MainsSupplySuppression", mainsToggle.isChecked() ? "1" : "0");
      // записать признак наличия в исследуемом сигнале вспомогательного сигнала
      editor.putString("AUXSignalPresent", auxToggle.isChecked() ? "1" : "0");
      // записать тип метода детектирования комплексов QRS
      editor.putString("QRSDetectorType", String.valueOf(qrsSpinner.getSelectedItemPosition()));
      // записать язык, на котором дикторский голос будет произносить результат обработки сигнала
      editor.putString("SpeakerLanguage", String.valueOf(langSpinner.getSelectedItemPosition()));
      // записать состояние вывода отладочных сообщений
      editor.putString("DebugMessages", (debugToggle.isChecked() ? "1" : "0"));
      // закрепить серию сделанных изменений в соответствующий файл настроек
      editor.commit();
   }

   /**
    * Shared by Apply and BACK: the save must finish before the restart so the new process reads
    * the new values.
    */
   static void saveAndNotify()
   {
      // зарегистрировать серию сделанных изменений в общем файле настроек
      saveSettings();
      // инициировать перезапуск программы
      Fazagraf_Home_M_Activity.restartApp();
   }
}
