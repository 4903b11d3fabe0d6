/*
 * Builds and runs a screen for writing a comment to a selected doctor and mailing it along with a
 * measurement file. bind stores the preferences and a sender id, builds the views once, restores
 * the saved doctor name and email, sets the button states and shows the panel with a back handler
 * that saves the choice. The doctor button opens a picker whose callback copies the chosen name
 * and email back. The send button starts a background task that plays an envelope animation while
 * mailing. animState is shared with that task and with the back handler: -1 means no animation,
 * and 0 and up counts the animation's repeats.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

class DoctorLetterView implements Animation.AnimationListener {

    /**
     * Marker for animState when no envelope animation is running.
     */
    private final int      noValue     = -1;
    private final int      textColor   = 0xff90d090;
    private final int      margin      = 0;
    private final int      bgColor     = 0xffeec897;
    private final int      accentColor = 0xffffecc0;
    private LinearLayout   panel       = null;
    private Button         doctorButton;
    private ScrollView     scroll      = null;
    private FrameLayout    letterFrame = null;
    private EditText       commentEdit;
    ImageView              envelope;
    Button                 sendButton;
    SharedPreferences      prefs;
    DoctorInfoPanel        picker;
    String                 doctorName;
    String                 doctorEmail;
    /**
     * Volatile because the background mail task reads it while the UI thread changes it in the
     * animation callbacks; -1 is idle, otherwise it is the number of repeats seen so far.
     */
    volatile int           animState;
    private String         senderId;
    /**
     * Both callbacks are created once and keep a reference to this view: saveAction is installed
     * as the back handler and loadAction is passed to the picker.
     */
    private Runnable       saveAction = new SavePrefsAction(this);
    private Runnable       loadAction = new LoadDoctorAction(this);

    DoctorLetterView() {
        this.panel        = null;
        this.doctorButton = null;
        this.scroll       = null;
        this.letterFrame  = null;
        this.commentEdit  = null;
        this.envelope     = null;
        this.sendButton   = null;
        this.prefs        = null;
        this.picker       = null;
        this.doctorName   = null;
        this.doctorEmail  = null;
        this.animState    = noValue;
        this.senderId     = null; }

    private void buildViews() { // Формируем интерфейс при первом отображении
        // Returns at once after the first call, so a later bind reuses the same views.
        if (this.panel != null) { return; }
        this.panel = UiHelper.createRootLayout();
        this.panel.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout horiz = UiHelper.createHorizontalLayout();
        horiz.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        TextView label = UiHelper.createWeightedTextView(0.00f, true);
        label.setText(UiHelper.getActivity().getString(R.string.ModeDoctor_label_doctor));
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(Color.BLACK);
        horiz.addView(label);
        this.doctorButton = UiHelper.createDefaultButton(0.00f, true);
        // The text is filled in by updateSendState once the stored doctor is known.
        this.doctorButton.setText("");
        this.doctorButton.setTypeface(Typeface.DEFAULT_BOLD);
        this.doctorButton.setOnClickListener(new OpenPickerListener(this));
        horiz.addView(this.doctorButton);
        this.panel.addView(horiz);
        this.letterFrame = new FrameLayout(UiHelper.getActivity());
        // Weight 1 lets the letter area take the height left over by the doctor row and the send
        // button.
        LinearLayout.LayoutParams  frameParams = new LinearLayout.LayoutParams(
                                                  ViewGroup.LayoutParams.MATCH_PARENT,
                                                  ViewGroup.LayoutParams.MATCH_PARENT, 1.00f);
        this.letterFrame.setLayoutParams(frameParams);
        int color = 0xffe0e0e0;
        String text =
                UiHelper.getActivity().getString(R.string.ModeDoctor_label_patient_comment) + '\n';
        // Multi-line long-message text input, so the comment can hold line breaks.
        int format =
            InputType.TYPE_CLASS_TEXT
          | InputType.TYPE_TEXT_FLAG_MULTI_LINE
          | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE;
        this.commentEdit = UiHelper.createEditText(text, color, format);
        FrameLayout.LayoutParams  commentParams = new FrameLayout.LayoutParams(
                                                 ViewGroup.LayoutParams.MATCH_PARENT,
                                                 ViewGroup.LayoutParams.MATCH_PARENT);
        this.commentEdit.setLayoutParams(commentParams);
        this.letterFrame.addView(this.commentEdit);
        // The envelope shares the frame with the comment field and stays hidden until a send
        // starts; toggleEnvelopeAnimation then places it over the field.
        this.envelope = new ImageView(UiHelper.getActivity());
        this.envelope.setImageResource(R.drawable.envelope);
        this.envelope.setBackgroundColor(0);
        this.envelope.setVisibility(View.INVISIBLE);
        this.letterFrame.addView(this.envelope);
        this.panel.addView(this.letterFrame);
        this.sendButton = UiHelper.createDefaultButton(0.00f, true);
        this.sendButton.setText(
            UiHelper.getActivity().getString(R.string.ModeDoctor_button_send_letter));
        this.sendButton.setTypeface(Typeface.DEFAULT_BOLD);
        // Stays disabled until updateSendState finds both a name and an email.
        this.sendButton.setEnabled(false);
        this.sendButton.setOnClickListener(new SendLetterListener(this));
        this.panel.addView(this.sendButton); }

    final void toggleEnvelopeAnimation() {
        // A non-negative state means an animation is running, so this call stops it, hides the
        // envelope and marks the state idle.
        if (this.animState >= 0) {
            this.envelope.clearAnimation();
            this.envelope.setVisibility(View.INVISIBLE);
            this.animState = noValue;
            return; }
        // Если анимация конверта не выполняется, то запускаем ее
        this.animState = 0;
        // Places the envelope over the comment field and makes it at least as large, using the
        // field's laid-out position and size.
        this.envelope.setX(this.commentEdit.getX());
        this.envelope.setY(this.commentEdit.getY());
        this.envelope.setMinimumWidth (this.commentEdit.getWidth ());
        this.envelope.setMinimumHeight(this.commentEdit.getHeight());
        this.envelope.setVisibility(View.VISIBLE);
        AnimationSet animation = (AnimationSet)AnimationUtils.
                                 loadAnimation(UiHelper.getActivity(), R.anim.envelope_animation);
        Animation anim;
        // Only the first animation in the set reports to this listener, so its repeats drive the
        // counter in onAnimationRepeat.
        anim = animation.getAnimations().get(0);
        anim.setAnimationListener(this);
        this.envelope.startAnimation(animation); }

    final void openPicker() {
        // The picker is created on first use and kept for later opens.
        if (this.picker == null) {
            this.picker = new DoctorInfoPanel(); }
        this.picker.open(this.loadAction); }

    final void sendLetter() {
        // The current contents of the comment field become the letter body.
        String textCaption = this.commentEdit.getText().toString();
        // The attached file is the one named by the signal settings, joined to its folder with a
        // slash.
        String filepath =
            SignalSettingsPanel.getFileDir ()
            + "/"
            + SignalSettingsPanel.getFileName();
        // The argument order is what SendLetterTask.sendMail hands to EmailSender.send: recipient,
        // body, file path, sender id.
        new SendLetterTask(this).execute(new String[] {
            DoctorLetterView.this.doctorEmail, // To  : Куда (кому)
            textCaption,                       // Text: Текст письма
            filepath,                          // Path: Полный путь к файлу
            DoctorLetterView.this.senderId });
        return; }

    final void updateSendState() {
        // There are three outcomes. No name shows a not-selected message. A name without an email
        // shows a missing-email message. Only both together show the padded name and enable
        // sending.
        if (this.doctorName  == null || this.doctorName.length()  == 0) {
            this.doctorButton.setText(
                UiHelper.getActivity().getString(R.string.ModeDoctor_msg_doctor_not_selected));
            this.sendButton.setEnabled(false); } else {
        if (this.doctorEmail == null || this.doctorEmail.length() == 0) {
            this.doctorButton.setText(
                UiHelper.getActivity().getString(R.string.ModeDoctor_msg_doctor_email_not_present));
            this.sendButton.setEnabled(false); } else {
        String text = "   " + this.doctorName + "   ";
        this.doctorButton.setText(text);
        this.sendButton.setEnabled(true); }} }

    void registerView() {
        // Installs saveAction as the back handler and puts this panel in place of the graph view;
        // LoadDoctorAction calls this again when the picker returns.
        Fazagraf_Home_M_Activity.setBackHandler(this.saveAction);
        Fazagraf_Home_M_Activity.replaceGraphView(this.panel); }

    /**
     * Must run before any other method uses the views or prefs, since buildViews creates the views
     * here. Missing keys give empty strings, which updateSendState treats as not set.
     */
    void bind(SharedPreferences p, String senderid) {
        this.prefs = p;
        this.senderId = senderid;
        buildViews();
        this.doctorName  = this.prefs.getString("SelectedDoctorFIO"        , "");
        this.doctorEmail = this.prefs.getString("SelectedDoctorEMailAddress", "");
        updateSendState();
        registerView(); }

    public void onAnimationEnd     (Animation animation) {}
    public void onAnimationRepeat  (Animation animation) {
        // Counts repeats only while an animation is active; SendLetterTask waits for this count to
        // reach 3.
        if(this.animState >= 0) { this.animState++; }}
    public void onAnimationStart   (Animation animation) {}

} // class DoctorLetterView
