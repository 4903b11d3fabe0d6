/*
 * Exercises the letter-to-doctor screen: picking, adding, browsing and deleting doctors in a
 * table, and mailing the current signal file to a local GreenMail SMTP server that system
 * properties point the app at. openLetter repeats the Doctor button's work, deriving the
 * attachment's file name from the patient label; field and action index the picker table, whose
 * first two rows hold no record. send presses Send and steps the envelope animation by hand until
 * Send is enabled again, since it stays disabled while the envelope flies.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The Doctor button's letter screen, from where its licence check has passed. */
@RunWith(FreshProcessRunner.class)
public class DoctorLetterTest {
	/**
	 * Port of the local SMTP server; failedSendingSaysSo uses PORT + 1, where no server is
	 * started.
	 */
	static final int PORT = 3025;

	/** What the Doctor button does once the check has passed. */
	static LinearLayout openLetter(Fazagraf_Home_M_Activity a) {
		// The letter view is created on first use and bound again on each open.
		if (Fazagraf_Home_M_Activity.doctorLetterView == null)
			Fazagraf_Home_M_Activity.doctorLetterView = new DoctorLetterView();
		// Runs of spaces become one underscore and colons become dashes, so a label of names
		// followed by a date and hh:mm:ss time gives Surname_Name_Middle_date_hh-mm-ss.faz.
		String patFile = Fazagraf_Home_M_Activity.patientLabel.getText().toString().replaceAll(" +", "_");
		patFile = patFile.replace(':', '-') + ".faz";
		Fazagraf_Home_M_Activity.doctorLetterView.bind(Fazagraf_Home_M_Activity.prefs, patFile);
		Host.idle(100);
		return (LinearLayout) AnalysisTest.middle(a);
	}

	static Button doctorButton(LinearLayout letter) {
		// The doctor button is the second child of the letter's first row; the comment field sits
		// in the second row and Send is the third child.
		return (Button) ((ViewGroup) letter.getChildAt(0)).getChildAt(1);
	}

	static Button sendButton(LinearLayout letter) {
		return (Button) letter.getChildAt(2);
	}

	static EditText field(TableLayout t, int row) {
		// Record rows start at table row 2; each has its field in column 1 and its action button
		// in column 2.
		return (EditText) ((TableRow) t.getChildAt(row + 2)).getChildAt(1);
	}

	static Button action(TableLayout t, int row) {
		// By the row's button: row 0 is Delete, 1 New, 2 Previous, 3 Next, 4 Select, which reads
		// Save in edit mode.
		return (Button) ((TableRow) t.getChildAt(row + 2)).getChildAt(2);
	}

	/** Fills the shown doctor record and presses Save. */
	static void saveDoctor(TableLayout t, String... values) {
		// Values fill record rows from row 0 down; any typing puts the panel in edit mode, so row
		// 4 must read Save before it is pressed.
		for (int i = 0; i < values.length; i++)
			field(t, i).setText(values[i]);
		assertEquals("Save", action(t, 4).getText().toString());
		action(t, 4).performClick();
	}

	/**
	 * Presses Send and lets the envelope fly, with the display's frames driving its animation,
	 * until the button is back.
	 */
	static void send(Fazagraf_Home_M_Activity a, LinearLayout letter) throws Exception {
		Host.idle(100);
		sendButton(letter).performClick();
		// Send is disabled as soon as the envelope starts, and Back is ignored until it lands.
		assertFalse(sendButton(letter).isEnabled());
		a.onBackPressed(); // does nothing while the envelope flies
		assertSame(letter, AnalysisTest.middle(a));
		View envelope = Fazagraf_Home_M_Activity.doctorLetterView.envelope;
		// Each pass asks the envelope's animation for its transformation at the current animation
		// time, stepping it as drawing would, until its end re-enables Send.
		Host.until(() -> {
			if (envelope.getAnimation() != null)
				envelope.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(),
						new Transformation());
			return sendButton(letter).isEnabled();
		});
	}

	/** A server that takes mail only from the sender's account, whose password the settings give. */
	static GreenMail smtp() {
		// The app takes its SMTP host, port and password from these properties; the server accepts
		// mail only from the configured sender account with that password.
		System.setProperty("fazagraf.smtp.host", "localhost");
		System.setProperty("fazagraf.smtp.port", Integer.toString(PORT));
		System.setProperty("fazagraf.smtp.password", "s3cret");
		GreenMail mail = new GreenMail(new ServerSetup(PORT, "localhost", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("sender@mail.example", "s3cret"));
		mail.start();
		return mail;
	}

	@Test
	public void lettersCarryTheSignalFileToTheChosenDoctor() throws Exception {
		// The server is stopped in finally, so a failed assertion does not leave the port in use
		// for later tests.
		GreenMail mail = smtp();
		try {
			Fazagraf_Home_M_Activity a = EcgPlaybackTest.played();
			LinearLayout letter = openLetter(a);
			assertEquals("Doctor is not selected", doctorButton(letter).getText().toString());
			assertFalse(sendButton(letter).isEnabled());

			doctorButton(letter).performClick();
			TableLayout t = (TableLayout) LicenceTest.content(a);
			// Saving a new record leaves the panel out of edit mode, so the same button then reads
			// Select.
			saveDoctor(t, "House", "Gregory", "M", "house@clinic.example", "PPTH");
			assertEquals("Select", action(t, 4).getText().toString());
			assertEquals("House", field(t, 0).getText().toString());
			// Select returns to the letter; the doctor button shows the full name padded by three
			// spaces on each side, and Send becomes enabled.
			action(t, 4).performClick();
			assertSame(letter, AnalysisTest.middle(a));
			assertEquals("   House Gregory M   ", doctorButton(letter).getText().toString());
			assertTrue(sendButton(letter).isEnabled());

			EditText comment = (EditText) ((ViewGroup) letter.getChildAt(1)).getChildAt(0);
			comment.setText("Please look at my ECG");
			send(a, letter);
			assertTrue(Host.toast().startsWith("The letter was sent successfully\nDoctor: House Gregory M\n"));

			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("house@clinic.example", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("ECG recording", got[0].getSubject());
			// The mail has two parts: the comment text, then the attachment, whose MIME-encoded
			// file name is decoded and whose bytes must equal the current signal file.
			Multipart parts = (Multipart) got[0].getContent();
			assertEquals("Please look at my ECG", parts.getBodyPart(0).getContent().toString());
			Part file = parts.getBodyPart(1);
			assertEquals("Doe_John_Paul_01.03.2026_10-00-00.faz", MimeUtility.decodeText(file.getFileName()));
			File sent = new File(SignalSettingsPanel.getFileDir(), SignalSettingsPanel.getFileName());
			assertArrayEquals(Files.readAllBytes(sent.toPath()), bytes(file.getInputStream()));

			// After leaving, the chosen doctor's name and e-mail are kept in the preferences under
			// these keys.
			a.onBackPressed();
			assertTrue(AnalysisTest.onEcgPanel(a));
			assertEquals("House Gregory M", Fazagraf_Home_M_Activity.prefs.getString("SelectedDoctorFIO", null));
			assertEquals("house@clinic.example",
					Fazagraf_Home_M_Activity.prefs.getString("SelectedDoctorEMailAddress", null));
		} finally {
			mail.stop();
		}
	}

	/**
	 * Reads the whole attachment stream into memory for the byte comparison.
	 */
	private static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	@Test
	public void doctorPickerBrowsesEditsAndDeletes() throws Exception {
		Fazagraf_Home_M_Activity a = EcgPlaybackTest.played();
		LinearLayout letter = openLetter(a);
		doctorButton(letter).performClick();
		TableLayout t = (TableLayout) LicenceTest.content(a);
		// Saved with an empty e-mail, so the test can later check that such a doctor cannot be
		// written to.
		saveDoctor(t, "Adams", "Ann", "B", "", "C1");
		action(t, 1).performClick(); // New
		assertEquals("", field(t, 0).getText().toString());
		saveDoctor(t, "Brown", "Bob", "C", "bob@clinic.example", "C2");
		assertEquals("Brown", field(t, 0).getText().toString());

		// Next and Previous wrap around the two saved records.
		action(t, 3).performClick(); // Next wraps to the first
		assertEquals("Adams", field(t, 0).getText().toString());
		action(t, 2).performClick(); // Previous wraps to the last
		assertEquals("Brown", field(t, 0).getText().toString());

		// an edit switches to edit mode; Back then cancels, leaving no doctor chosen
		field(t, 3).setText("robert@clinic.example");
		assertEquals("Save", action(t, 4).getText().toString());
		a.onBackPressed();
		assertSame(letter, AnalysisTest.middle(a));
		assertEquals("Doctor is not selected", doctorButton(letter).getText().toString());

		// a doctor without an e-mail can't be written to
		doctorButton(letter).performClick();
		// The picker opens on the first record again.
		assertEquals("Adams", field(t, 0).getText().toString());
		action(t, 4).performClick(); // Select
		assertEquals("Doctor e-mail is not present", doctorButton(letter).getText().toString());
		assertFalse(sendButton(letter).isEnabled());

		doctorButton(letter).performClick();
		action(t, 0).performClick(); // Delete Adams
		assertEquals("Brown", field(t, 0).getText().toString());
		// With one doctor left there is nothing to go back to, so Previous is disabled.
		assertFalse(action(t, 2).isEnabled());
		// Deleting the last doctor leaves a blank record in edit mode and an empty table, for
		// which findDoctors returns null.
		action(t, 0).performClick(); // Delete Brown: a blank record to edit
		assertEquals("", field(t, 0).getText().toString());
		assertEquals("Save", action(t, 4).getText().toString());
		assertNull(new FhmDatabase(a).findDoctors(null));
	}

	@Test
	public void doctorsTableThatCannotBeOpened() throws Exception {
		// Launched without a recording; a plain file is then created where the database folder
		// should go, so the doctors table cannot be opened.
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		// a file stands where the database folder belongs
		File db = new File(Environment.getExternalStorageDirectory(), "Fazagraf/Fazagraf_Home_M/DB");
		db.getParentFile().mkdirs();
		assertTrue(db.createNewFile());
		LinearLayout letter = openLetter(a);
		doctorButton(letter).performClick();
		assertTrue(Host.toast().startsWith("No doctors database\n"));
		TableLayout t = (TableLayout) LicenceTest.content(a);
		assertEquals("", field(t, 0).getText().toString());
		// Select on the blank record returns to the letter with no doctor chosen.
		action(t, 4).performClick(); // Select
		assertSame(letter, AnalysisTest.middle(a));
		assertEquals("Doctor is not selected", doctorButton(letter).getText().toString());
	}

	@Test
	public void failedSendingSaysSo() throws Exception {
		// Nothing listens on PORT + 1, so sending fails; the doctor is put straight into the
		// preferences, which enables Send without the picker.
		System.setProperty("fazagraf.smtp.host", "localhost");
		System.setProperty("fazagraf.smtp.port", Integer.toString(PORT + 1));
		Fazagraf_Home_M_Activity a = EcgPlaybackTest.played();
		Fazagraf_Home_M_Activity.prefs.edit().putString("SelectedDoctorFIO", "House Gregory M")
				.putString("SelectedDoctorEMailAddress", "house@clinic.example").commit();
		LinearLayout letter = openLetter(a);
		assertTrue(sendButton(letter).isEnabled());
		send(a, letter);
		assertEquals("Error sending the letter\nDoctor: House Gregory M\nE-mail: house@clinic.example\n"
				+ "Check the Internet connection", Host.toast());
		// After a failed send the envelope is left hidden.
		assertEquals(View.INVISIBLE, Fazagraf_Home_M_Activity.doctorLetterView.envelope.getVisibility());
	}
}
