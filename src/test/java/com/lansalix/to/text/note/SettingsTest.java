/*
 * Robolectric tests that open the settings screen from the main activity's menu and check that
 * each setting it shows is stored in the "Settings" preferences and then read by other screens.
 * Tests that check a later screen call closeAll and start again, so that screen reads the stored
 * value afresh. settingsScreen, setPasswords and refused are the shared steps, and tearDown closes
 * every activity a test opened, so each test begins from a new launch.
 */
package com.lansalix.to.text.note;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.Arrays;
import java.util.Locale;

import static com.lansalix.to.text.note.EditorTest.*;
import static com.lansalix.to.text.note.MainActivityTest.*;
import static com.lansalix.to.text.note.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@After
	public void tearDown() {
		// Activities are destroyed newest first and the list is cleared, so none carries into the
		// next test.
		closeAll();
	}

	/**
	 * Fails with an AssertionError if the menu click did not start ActivitySettings.
	 */
	static ActivitySettings settingsScreen() {
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.view_settings);
		return follow(main, ActivitySettings.class);
	}

	/**
	 * The old-password field is filled even when it is hidden, and the change button is clicked
	 * only after all three fields are set.
	 */
	static void setPasswords(ActivitySetPassword screen, String old, String change, String confirm) {
		screen.oldPasswordField.setText(old);
		screen.newPasswordField.setText(change);
		screen.confirmPasswordField.setText(confirm);
		click(screen.changeButton);
	}

	/**
	 * A refusal must show the given toast and leave the screen open.
	 */
	static void refused(ActivitySetPassword screen, String old, String change, String confirm,
			String message) {
		setPasswords(screen, old, change, confirm);
		assertEquals(message, toast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void checkBoxesShowAndStoreTheirSettings() {
		// NoteCount is stored as false before the screen opens, so its box showing unchecked
		// proves the screen reads stored values.
		settings().edit().putBoolean("NoteCount", false).commit();
		ActivitySettings screen = settingsScreen();
		CheckBox[] boxes = { screen.checkCategoryStartup, screen.checkFullScreenEdit,
				screen.checkShowLines, screen.checkNoteCount, screen.checkContinuousSpeech };
		String[] keys = { "CategoryStartUp", "FullScreenEdit", "LinedNotepad", "NoteCount",
				"CountinuousSpeech" };
		// Each stored value is read with the shown state as the default, so a click that saved
		// nothing fails the check: FullScreenEdit shows true, and a missing key would read true
		// where false is expected.
		boolean[] shown = { false, true, true, false, true };
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(keys[i], shown[i], boxes[i].isChecked());
			click(boxes[i]);
			assertEquals(keys[i], !shown[i], settings().getBoolean(keys[i], shown[i]));
		}
		// Toggling remember-password must not add a stored key.
		int stored = settings().getAll().size();
		click(screen.checkRememberPassword);
		assertEquals(stored, settings().getAll().size());
		assertEquals(View.GONE, screen.layoutBackUp.getVisibility());
		assertEquals(View.GONE, screen.layoutTheme.getVisibility());
		assertEquals(View.GONE, screen.layoutContinuousSpeechTimeOut.getVisibility());
		// The loop turned continuous speech off, which hides the timeout row, so this second click
		// turns it on and shows the row.
		click(screen.checkContinuousSpeech);
		assertEquals(View.VISIBLE, screen.layoutContinuousSpeechTimeOut.getVisibility());
	}

	@Test
	public void aChangedSettingReachesTheMainScreen() {
		click(settingsScreen().checkContinuousSpeech);
		closeAll();
		MainActivity main = start();
		click(main.addVoiceButton);
		speak(main, 222, "Spoken once");
		assertEquals("All Notes(5)", header(main));
	}

	@Test
	public void speechTimeoutIsStoredInMillisecondsAndUsedByTheEditor() {
		ActivitySettings screen = settingsScreen();
		click(screen.layoutContinuousSpeechTimeOut);
		Dialog dialog = dialog();
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		// At progress 0 the label reads 5 seconds and at progress 3 it reads 8, so the label shows
		// progress plus 5, from 5 to 10 seconds.
		assertEquals("5 seconds", text(dialog.findViewById(android.R.id.content),
				R.id.textViewSelectedTime));
		assertEquals(5, seekBar.getMax());
		seekBar.setProgress(3);
		assertEquals("8 seconds", text(dialog.findViewById(android.R.id.content),
				R.id.textViewSelectedTime));
		// setProgress does not end a drag, so the stop callback is called directly; it stores 8
		// seconds × 1000 = 8000.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(8000, settings().getInt("TimeCount", 0));
		closeAll();
		MainActivity main = start();
		click(main.addVoiceButton);
		// The editor's countdown bar takes the stored milliseconds as its maximum.
		assertEquals(8000, follow(main, ActivityNoteEditer.class).countdownBar.getMax());
	}

	@Test
	public void theChosenLanguageIsStoredLanguageFirstAndReachesTheRecogniser() {
		ActivitySettings screen = settingsScreen();
		click(screen.layoutLanguage);
		Dialog dialog = dialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.lltBottom).getVisibility());
		ListView list = (ListView) dialog.findViewById(R.id.listViewAlternatives);
		// Rows are looked up by their index in Locale.getAvailableLocales, so the list must follow
		// that order.
		int us = Arrays.asList(Locale.getAvailableLocales()).indexOf(Locale.US);
		// The row of the current language, US, has the marked background.
		assertEquals(Color.parseColor("#6E6E6E"), ((ColorDrawable) list.getAdapter()
				.getView(us, null, list).findViewById(R.id.rltBack).getBackground()).getColor());
		int france = Arrays.asList(Locale.getAvailableLocales()).indexOf(Locale.FRANCE);
		clickRow(list, france);
		// The choice is stored under the key "English" as language then country, so France gives
		// "fr-FR".
		assertEquals("fr-FR", settings().getString("English", null));
		assertFalse(dialog.isShowing());
		closeAll();

		ActivityNoteEditer editor = newNote(300);
		click(editor.speechButton);
		assertEquals("fr-FR", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
				.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		click(editor.cancelButton);
		await(() -> editor.remainingTime == 0);
		assertEquals("fr-FR", dialogEditor(10000).language);
	}

	@Test
	public void masterPasswordIsSetThenChangedAndLocksNotes() {
		ActivitySettings screen = settingsScreen();
		click(screen.layoutMasterPassword);
		ActivitySetPassword first = follow(screen, ActivitySetPassword.class);
		// With no stored password, the old-password field and its label are hidden.
		assertEquals(View.GONE, first.oldPasswordField.getVisibility());
		assertEquals(View.GONE, first.oldPasswordLabel.getVisibility());
		refused(first, "", "", "", "Enter new password");
		refused(first, "", "1234", "", "Enter confirmation password");
		refused(first, "", "1234", "4321", "Password not matched");
		// None of the refusals stored a password.
		assertNull(settings().getString("Password", null));
		setPasswords(first, "", "1234", "1234");
		assertEquals("1234", settings().getString("Password", null));
		assertTrue(first.isFinishing());

		click(screen.layoutMasterPassword);
		ActivitySetPassword second = follow(screen, ActivitySetPassword.class);
		assertEquals(View.VISIBLE, second.oldPasswordField.getVisibility());
		refused(second, "", "abcd", "abcd", "Enter old password");
		refused(second, "4321", "abcd", "abcd", "Saved password not match.");
		setPasswords(second, "1234", "abcd", "abcd");
		assertEquals("abcd", settings().getString("Password", null));
		closeAll();

		MainActivity main = start();
		longPress(main, 0, 3);
		enterPassword("abcd");
		// The first note's Locked column must read 1 after the new password "abcd" is entered.
		assertEquals("1", one("SELECT Locked FROM Notes WHERE _id = ?", noteId(main, 0)));
	}
}
