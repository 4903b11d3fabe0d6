/*
 * Builds a help screen once and shows it with activation codes read from shared preferences.
 * showActivationCodes builds the layout if needed, adds one line per matching preference key under
 * a fixed heading, then calls show. show sets a back handler that restarts the app and puts the
 * layout on screen. All state is static, so the layout and its views are shared and built at most
 * once while the class is loaded. The text fields are filled when the class is initialized, so
 * UiHelper must already hold an activity at that point.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Help screen with usage notes, warnings, version and activation codes.
 */
class HelpPanel {

  private static LinearLayout layout = null;
  private static TextView headerView = null;
  private static ScrollView scrollView = null;
  private static TableLayout contentTable = null;
  private static TextView helpText = null;
  private static TextView warningText = null;
  private static TextView copyrightText = null;
  private static TextView activationCodesText = null;

  /**
   * show installs this as the back handler, so leaving help restarts the app.
   */
  private static Runnable refreshTask = new ActivityRefreshTask();

  /**
   * The header, four paragraphs and six button descriptions, each separated by a blank line.
   */
  private static String helpContent =
    UiHelper.getActivity().getString(R.string.ModeHelp_header) + "\n" +
    "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_paragraf_01) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_paragraf_02) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_paragraf_03) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_paragraf_04) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_button_ecg) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_button_termometer) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_button_rithm) +"\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_button_state) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_button_patient) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_button_archive) + "\n";

  private static String warningContent = "\n"+
    UiHelper.getActivity().getString(R.string.ModeHelp_warning_01) + "\n" + "\n" +
    UiHelper.getActivity().getString(R.string.ModeHelp_warning_02) + "\n" + "\n";

  private static String copyrightContent =
    UiHelper.getActivity().getString(R.string.ModeHelp_copyright) + "\n" +
    "http://www.lab.example" + "\n" + "support@lab.example";

  /**
   * show does not build the layout, so calling it before showActivationCodes has built one passes
   * a null layout to setContent.
   */
  static void show() {
    Fazagraf_Home_M_Activity.setBackHandler(refreshTask);
    Fazagraf_Home_M_Activity.setContent(layout);
  }

  static void showActivationCodes(SharedPreferences preferences) {
    if (layout==null) {
      buildLayout();
    }
    // Add activation codes
    String codes = UiHelper.getActivity().getString(R.string.ModeHelp_activation_codes);
    String[] allKeys = preferences.getAll().keySet().toArray(new String[0]);
    for (String key: allKeys) {
      if (key!=null && key.startsWith("CODE_DC06000_")) {
        // Drop the "CODE_" prefix
        String device = key.substring(5);
        String code = preferences.getString(key, "");
        // Each match adds a new line: the key without its first five characters, two spaces, a
        // colon, two spaces, then the stored code.
        codes += "\n" + device + "  :  " + code;
      }
    }
    // The text is replaced, not appended, because codes starts again from the resource string, so
    // repeated calls do not duplicate lines.
    activationCodesText.setText(codes);
    show();
  }

  private static void buildLayout() {
    // Repeats the caller's null check so the views are created only once.
    if (layout==null) {
      layout = UiHelper.createRootLayout();
      headerView = UiHelper.createToastView();
      headerView.setTextColor(Color.BLACK);
      headerView.setBackgroundColor(Color.WHITE);
      headerView.setText(
        UiHelper.getActivity().getString(R.string.ModeHelp_label_mode_header)
      );
      headerView.setTypeface(Typeface.DEFAULT_BOLD);
      layout.addView(headerView);
      scrollView = UiHelper.createScrollView();
      contentTable = UiHelper.createTableLayout();
      helpText = UiHelper.createTextView(
              helpContent,
              0,true);
      contentTable.addView(helpText);
      // The warnings and activation codes use the same background color value.
      warningText = UiHelper.createTextView(warningContent,
              0xFFFFECC0, true);
      contentTable.addView(warningText);
      copyrightText = UiHelper.createTextView(
              copyrightContent + "\n" +
                UiHelper.getActivity().getString(R.string.ModeHelp_label_program_version) +
                SignalSettingsPanel.getVersion(), 0, true);
      contentTable.addView(copyrightText);
      activationCodesText = UiHelper.createTextView("", 0xFFFFECC0, true);
      contentTable.addView(activationCodesText);
      scrollView.addView(contentTable);
      layout.addView(scrollView);
    }
  }



}
