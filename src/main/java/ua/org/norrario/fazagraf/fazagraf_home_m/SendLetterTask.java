/*
 * Sends the letter on a background thread while the view shows an envelope animation. onPreExecute
 * disables the send button, starts the animation and shows a notice, and doInBackground passes the
 * four strings to sendMail. onPostExecute hides the envelope, resets animState, shows a success or
 * error notice naming the doctor and re-enables the button. The shared animState ties the
 * background wait to the animation's repeats.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

public class SendLetterTask extends AsyncTask {

    final DoctorLetterView panel;

  public SendLetterTask(DoctorLetterView panel) {
    this.panel = panel; }

  /**
   * Takes recipient, body, file path and sender id in that order; any exception from
   * EmailSender.send gives false rather than ending the task.
   */
  protected Boolean sendMail(String... doctor) {
    Boolean result = true;
    try { EmailSender.send(doctor[0], doctor[1], doctor[2], doctor[3]); }
	catch(Exception exception) { result = false; }
	// While the animation runs, this thread spins until three repeats have been counted, so the
	// result is shown after at least three envelope loops even when mailing was quicker.
	if (this.panel.animState >= 0) {
		while (this.panel.animState < 3) {} }
    return result; }

  /**
   * Runs on the UI thread and stops the envelope directly rather than through
   * toggleEnvelopeAnimation, so the state ends idle whatever it was before.
   */
  public void showResult(Boolean result) {
    this.panel.envelope.clearAnimation();
    this.panel.envelope.setVisibility(View.INVISIBLE);
    this.panel.animState = -1;
    if (result) {
      String msg = UiHelper.getActivity().getString(R.string.ModeDoctor_msg_letter_sent_successfully) + '\n';
      msg += UiHelper.getActivity().getString(R.string.ModeDoctor_label_doctor_2) + this.panel.doctorName + '\n';
      msg += UiHelper.getActivity().getString(R.string.ModeDoctor_label_email) + this.panel.doctorEmail;
      UiHelper.showToast(msg, Toast.LENGTH_LONG); }
    else {
      String msg = UiHelper.getActivity().getString(R.string.ModeDoctor_msg_letter_sent_error) + '\n';
      msg += UiHelper.getActivity().getString(R.string.ModeDoctor_label_doctor_2) + this.panel.doctorName + '\n';
      msg += UiHelper.getActivity().getString(R.string.ModeDoctor_label_email) + this.panel.doctorEmail + '\n';
      msg += UiHelper.getActivity().getString(R.string.ModeDoctor_msg_test_internet);
      UiHelper.showToast(msg, Toast.LENGTH_LONG); }
    this.panel.sendButton.setEnabled(true); }

  	public void reportProgress(Integer... progress) {}

	@Override
	protected Object doInBackground(Object... doctor) {
		// The cast works because execute receives a String array, which becomes the varargs array
		// itself.
		return this.sendMail((String[])doctor); }

	@Override
	public void onPostExecute(Object result) {
		this.showResult((Boolean)result); }

	@Override
	protected void onPreExecute()  {
	    this.panel.sendButton.setEnabled(false);
	    // The state is idle here, either from the start or after a previous showResult, so
	    // toggling starts the animation.
	    this.panel.toggleEnvelopeAnimation();
	    String msg = UiHelper.getActivity().getString(R.string.ModeDoctor_msg_letter_is_sent);
	    UiHelper.showToast(msg, Toast.LENGTH_LONG); }

	@Override
	public void onProgressUpdate(Object... progress)    {
		this.reportProgress((Integer[])progress); }

} // class SendLetterTask
