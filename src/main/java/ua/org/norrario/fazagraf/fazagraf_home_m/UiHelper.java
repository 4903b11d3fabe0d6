/*
 * Static toolkit for building the app's views and playing sounds, all tied to one stored Activity.
 * setActivity must come first and initMetrics next. initMetrics derives unitSize from the screen
 * size in inches, then derives the shared margin, padding and text size from it and builds the
 * reusable toast. The create methods read those shared sizes, so views made before initMetrics get
 * the defaults. playSound and stopSound keep at most one MediaPlayer alive.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

//-----------------------------------------------------------------------------
public class UiHelper
//-----------------------------------------------------------------------------
{
   /**
    * Every factory, initMetrics, playSound and EcgFazReader's error lookup use it; it stays null
    * until setActivity.
    */
   private static Activity activity = null;

   /**
    * Both axes take the same densityDpi value, so the X and Y getters always agree.
    */
   private static float densityDpiX = 0.0f;
   private static float densityDpiY = 0.0f;
   private static float screenWidthInches;
   private static float screenHeightInches;
   private static float screenDiagonalInches;
   private static float density = 1.0f;
   /**
    * Screen-relative scale: the smaller of width/4 and height/2.5 in inches, applied to padding,
    * margins and text size; it stays 1 until initMetrics.
    */
   private static float unitSize = 1.0f;

   /**
    * Computed as 0 times the scale, so it is always 0.
    */
   private static int zeroPadding = 0;
   private static int marginPx = 0;
   /**
    * Package-visible so TextSpinnerAdapter can apply the same padding and text size as the views
    * built here.
    */
   static int paddingPx = 0;
   static float textSizeSp = 18.0f;

   /**
    * One toast and its text view are reused for every message.
    */
   private static Toast toast = null;
   private static TextView toastTextView = null;

   /**
    * Holds at most one player at a time and is null when nothing is playing.
    */
   private static MediaPlayer mediaPlayer = null;

   //--------------------------------------------------------------------------
   static LinearLayout createLinearLayout(boolean matchParentW,
      boolean matchParentH, boolean horizontal)
   //--------------------------------------------------------------------------
   {
      // Plain ViewGroup.LayoutParams carry no weight or margins; a LinearLayout parent generates
      // its own params from them when the view is added.
      LinearLayout layout = new LinearLayout(activity);
      layout.setLayoutParams(new ViewGroup.LayoutParams(
         matchParentW ? ViewGroup.LayoutParams.MATCH_PARENT :
         ViewGroup.LayoutParams.WRAP_CONTENT,
         matchParentH ? ViewGroup.LayoutParams.MATCH_PARENT :
         ViewGroup.LayoutParams.WRAP_CONTENT));

      if (horizontal) layout.setOrientation(LinearLayout.HORIZONTAL);
         else layout.setOrientation(LinearLayout.VERTICAL);

      layout.setPadding(zeroPadding, zeroPadding, zeroPadding, zeroPadding);
      // The same background colour is used by the root, weighted and table layouts.
      layout.setBackgroundColor(0xffffDEAD);
      return layout;
   }

   //--------------------------------------------------------------------------
    static LinearLayout createHorizontalLayout()
    //--------------------------------------------------------------------------
    {
        // Full width, with height wrapping its content and children placed side by side.
        return createLinearLayout(true, false, true);
    }

   //--------------------------------------------------------------------------
   static LinearLayout createRootLayout()
   //--------------------------------------------------------------------------
   {
      LinearLayout layout = new LinearLayout(activity);
      layout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setPadding(zeroPadding, zeroPadding, zeroPadding, zeroPadding);
      layout.setBackgroundColor(0xffffDEAD);
      return layout;
   }

   //--------------------------------------------------------------------------
    static ScrollView createScrollView()
    //--------------------------------------------------------------------------
    {
        ScrollView scrollView = new ScrollView(activity);
        // Stretches the single child to the viewport height when its content is shorter.
        scrollView.setFillViewport(true);
        return scrollView;
    }

   //--------------------------------------------------------------------------
   static LinearLayout createWeightedLayout(float weight)
   //--------------------------------------------------------------------------
   {
      LinearLayout layout = new LinearLayout(activity);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      // Inside a LinearLayout parent, the weight splits leftover space among weighted siblings.
      params.weight = weight;

      layout.setLayoutParams(params);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setPadding(zeroPadding, zeroPadding, zeroPadding, zeroPadding);
      layout.setBackgroundColor(0xffffDEAD);
      return layout;
   }

   //--------------------------------------------------------------------------
   public static float getDensityDpiX()
   //--------------------------------------------------------------------------
      { return densityDpiX; }

   //--------------------------------------------------------------------------
   public static float getDensityDpiY()
   //--------------------------------------------------------------------------
      { return densityDpiY; }

   //--------------------------------------------------------------------------
   static float getDensity()
   //--------------------------------------------------------------------------
      { return density; }

   //--------------------------------------------------------------------------
   static float getUnitSize()
   //--------------------------------------------------------------------------
      { return unitSize; }

   //--------------------------------------------------------------------------
    static void initMetrics()
   //--------------------------------------------------------------------------
   {
       DisplayMetrics dm = new DisplayMetrics();
       // Requires setActivity first.
       activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

      // Example: 1080x1920 px at 480 dpi gives 2.25 by 4 inches.
      densityDpiX = dm.densityDpi;
      densityDpiY = dm.densityDpi;
      screenWidthInches = dm.widthPixels / densityDpiX;
      screenHeightInches = dm.heightPixels / densityDpiY;
      screenDiagonalInches = (float)Math.sqrt(screenWidthInches *
         screenWidthInches + screenHeightInches *
         screenHeightInches);

      density = dm.density;

      float horzUnitSize = screenWidthInches / 4.0f;
      float vertUnitSize = screenHeightInches / 2.5f;
      // Continuing the example: width/4 is 0.5625 and height/2.5 is 1.6, so unitSize is 0.5625.
      unitSize = (horzUnitSize < vertUnitSize) ? horzUnitSize : vertUnitSize;

      zeroPadding = (int)(0 * density * unitSize);
      // With density 3, 7*3*0.5625 is 11.8, truncated to 11 px; text becomes 18*0.5625 = 10.125
      // sp.
      marginPx = (int)(7 * density * unitSize);
      paddingPx = (int)(7 * density * unitSize);
      textSizeSp = 18.0f * unitSize;

      // Built only here, so showToast needs initMetrics to have run.
      toast = new Toast(activity);
      toast.setGravity(Gravity.CENTER, 0, 0);
      // Must follow the size assignments above, because createToastView applies marginPx,
      // paddingPx and textSizeSp.
      toastTextView = createToastView();
      toastTextView.setTextColor(0xff000000);
      toastTextView.setBackgroundColor(0xffffff00);
      toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
      toastTextView.setSingleLine(false);
      toast.setView(toastTextView);
   }

   //--------------------------------------------------------------------------
   static ToggleButton createToggleButton(String offText, String onText)
   //--------------------------------------------------------------------------
   {
      ToggleButton button = new ToggleButton(activity);

      button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

      button.setPadding(UiHelper.paddingPx, UiHelper.paddingPx,
            UiHelper.paddingPx, UiHelper.paddingPx);

      button.setGravity(Gravity.LEFT);

      button.setTextOff(offText);
      button.setTextOn(onText);
      // Starts unchecked, so offText shows first.
      button.setChecked(false);

      return button;
   }

   //--------------------------------------------------------------------------
   static Button createDefaultButton(float weight, boolean topMargin)
   //--------------------------------------------------------------------------
   {
      // Pads all four sides and leaves no top margin, under the same weight rule as
      // createWeightedButton.
      return createWeightedButton(weight, false, true, true, true, true);
   }

   //--------------------------------------------------------------------------
    static Button createWeightedButton(float weight, boolean topMargin,
       boolean drawLeft, boolean drawTop, boolean drawRight, boolean drawBottom)
    //--------------------------------------------------------------------------
    {
        ViewGroup.MarginLayoutParams marginParams;

        // A weight above 0.9 gives a full-width button; lower weights wrap their content and take
        // a share of the leftover width by weight.
        if (weight > 0.9f)
        {
            marginParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            marginParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Left, right and bottom margins always apply; the top one only when topMargin is set.
        marginParams.setMargins(marginPx, topMargin ? marginPx : 0,
           marginPx, marginPx);

        Button button = new Button(activity);

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Each false flag drops the padding on that side to 0.
        button.setPadding(drawLeft ? UiHelper.paddingPx : 0,
           drawTop ? UiHelper.paddingPx : 0,
           drawRight ? UiHelper.paddingPx : 0,
           drawBottom ? UiHelper.paddingPx : 0);
        button.setGravity(Gravity.CENTER);

        // Built from marginParams so the size and margins carry into a LinearLayout parent, where
        // the weight takes effect.
        LinearLayout.LayoutParams params =
           new LinearLayout.LayoutParams(marginParams);
        params.weight = weight;
        button.setLayoutParams(params);

        return button;
    }

    static Button createTextButton(String text)
    {
        // No layout params are set, so the parent's defaults decide the size.
        Button button = new Button(activity);

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        button.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        button.setGravity(Gravity.CENTER);
        button.setText(text);

        return button;
    }

    //--------------------------------------------------------------------------
    static EditText createEditText(String text, int maxLength, int inputType)
    //--------------------------------------------------------------------------
    {
        EditText editText = new EditText(activity);

        editText.setTextColor(0xff000000);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        editText.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        editText.setGravity(Gravity.LEFT);
        editText.setText(text);
        // Shows a Done action on the soft keyboard.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(inputType);

        return editText;
    }

   //--------------------------------------------------------------------------
    static TextView createFullTextView()
    //--------------------------------------------------------------------------
    {
        // Weight 1 passes the 0.9 threshold, so the view is full width with a top margin.
        return createMarginTextView(1.0f);
    }

   //--------------------------------------------------------------------------
    static TextView createMarginTextView(float weight)
    //--------------------------------------------------------------------------
    {
        return createWeightedTextView(weight, true);
    }

   //--------------------------------------------------------------------------
    static TextView createWeightedTextView(float weight, boolean topMargin)
    //--------------------------------------------------------------------------
    {
        ViewGroup.MarginLayoutParams marginParams;

        // Same width rule as createWeightedButton.
        if (weight > 0.9f)
        {
            marginParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            marginParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        marginParams.setMargins(marginPx, topMargin ? marginPx : 0,
           marginPx, marginPx);

        TextView button = new TextView(activity);

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        button.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        button.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params =
           new LinearLayout.LayoutParams(marginParams);
        params.weight = weight;
        button.setLayoutParams(params);

        return button;
    }

    //--------------------------------------------------------------------------
    static TextView createBackgroundTextView(float weight)
    //--------------------------------------------------------------------------
    {
        // Always full width with margins on all sides, whatever the weight.
        ViewGroup.MarginLayoutParams marginParams =
            new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        marginParams.setMargins(marginPx, marginPx, marginPx, marginPx);

        TextView textView = new TextView(activity);

        textView.setTextColor(0xff000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setBackgroundColor(0xffffffff);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params =
           new LinearLayout.LayoutParams(marginParams);
        params.weight = weight;
        textView.setLayoutParams(params);

        return textView;
    }

    static TextView createToastView()
    {
        // Weight 0 means it takes no share of extra space; initMetrics calls this to build the
        // toast view.
        return createBackgroundTextView(0.0f);
    }

   //--------------------------------------------------------------------------
    static TextView createTextView(String text, int bgColor, boolean padding)
   //--------------------------------------------------------------------------
   {
      TextView textView = new TextView(activity);

      textView.setTextColor(0xff000000);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
      textView.setBackgroundColor(bgColor);
      // Without padding, the text reaches the edges of the coloured background.
      if (padding) textView.setPadding(paddingPx, paddingPx, paddingPx,
         paddingPx);
        else textView.setPadding(0, 0, 0, 0);
      textView.setGravity(Gravity.CENTER);
      textView.setText(text);

      return textView;
   }

    static TextView createUnpaddedTextView(String text, int bgColor)
    {
        return createTextView(text, bgColor, false);
    }

   //--------------------------------------------------------------------------
    static void showToast(String message, int duration)
   //--------------------------------------------------------------------------
   {
      // Needs the toast built by initMetrics; each call replaces the text of the one shared toast.
      toastTextView.setText(message);
      toast.setDuration(duration);
      toast.show();
   }

    static TableLayout createTableLayout()
    {
        TableLayout tableLayout = new TableLayout(activity);

        // Padding here is in raw pixels, not scaled by unitSize like the other factories.
        tableLayout.setPadding(7, 7, 7, 7);
        tableLayout.setBackgroundColor(0xffffDEAD);

        return tableLayout;
    }

    static TableRow createTableRow()
    {
        TableRow tableRow = new TableRow(activity);

        // 5 px of vertical padding, also unscaled.
        tableRow.setPadding(0, 5, 0, 5);
        tableRow.setBackgroundColor(0xffffDEAD);
        tableRow.setGravity(Gravity.CENTER);

        return tableRow;
    }

    static Spinner createSpinner()
    {
        return new Spinner(activity);
    }

    static ArrayAdapter createSpinnerAdapter()
    {
        // TextSpinnerAdapter restyles each item with textSizeSp and paddingPx.
        return new TextSpinnerAdapter(activity,
            android.R.layout.simple_spinner_item);
    }

 //--------------------------------------------------------------------------
   public static void playSound(int soundId, boolean showSpot)
   //--------------------------------------------------------------------------
   {
      // Releases any player still held, so only one sound plays.
      if (mediaPlayer != null) stopSound();
      mediaPlayer = MediaPlayer.create(activity, soundId);
      // showSpot decides looping; a looping sound keeps playing until stopSound, because
      // completion only fires for non-looping playback.
      mediaPlayer.setLooping(showSpot);

      float volume = 0.5f;
      // Half volume on both channels.
      mediaPlayer.setVolume(volume, volume);

      // Releases the player when a non-looping sound ends.
      mediaPlayer.setOnCompletionListener(new SoundCompletionListener());
      mediaPlayer.start();
   }

 //--------------------------------------------------------------------------
   public static void stopSound()
   //--------------------------------------------------------------------------
   {
      if (mediaPlayer != null)
      {
         // stop then release frees the player; nulling the field lets playSound and later
         // stopSound calls see that nothing is playing, so repeated calls do nothing.
         mediaPlayer.stop();
         mediaPlayer.release();
         mediaPlayer = null;
      }
   }

 //--------------------------------------------------------------------------
   public static void setActivity(Activity activity)
   //--------------------------------------------------------------------------
   {
      // Stores a static reference; call it before initMetrics and any create method.
      UiHelper.activity = activity;
   }

 //--------------------------------------------------------------------------
   public static Activity getActivity()
   //--------------------------------------------------------------------------
   {
      return activity;
   }

 //--------------------------------------------------------------------------
   static void setLayoutWeight(View view, float weight, boolean topMargin)
   //--------------------------------------------------------------------------
   {
      // Replaces the view's layout params: always full width with wrapping height, under the same
      // margin rule as the create methods; the weight only takes effect inside a LinearLayout.
      ViewGroup.MarginLayoutParams marginParams =
         new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
         ViewGroup.LayoutParams.WRAP_CONTENT);

      marginParams.setMargins(marginPx, topMargin ? marginPx : 0,
         marginPx, marginPx);

      LinearLayout.LayoutParams params =
         new LinearLayout.LayoutParams(marginParams);
      params.weight = weight;
      view.setLayoutParams(params);
   }

}
