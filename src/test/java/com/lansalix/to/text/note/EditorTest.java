/*
 * Exercises the two note editors, the full-screen ActivityNoteEditer and the dialog-style
 * ActivityDialogNoteEditor, including dictation through Robolectric's speech recognizer shadow.
 * Tests open an editor from the main screen and feed recognition results or errors to the latest
 * recognizer. They then check the text field, whether each recognizer was destroyed and what the
 * Notes table holds. The TimeCount setting gives the countdown that ends a dictation, which the
 * dialog editor also uses as its bar maximum. Tests that wait for the countdown poll with await,
 * so short values keep them quick.
 */
package com.lansalix.to.text.note;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import static com.lansalix.to.text.note.MainActivityTest.*;
import static com.lansalix.to.text.note.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	@After
	public void tearDown() {
		closeAll();
	}

	/**
	 * The countdown length is committed, and speech is reported available, before start(), so both
	 * are in place when the screens are created. The add-voice button then launches the editor for
	 * a new note.
	 */
	static ActivityNoteEditer newNote(int timeCount) {
		speechAvailable();
		settings().edit().putInt("TimeCount", timeCount).commit();
		MainActivity main = start();
		click(main.addVoiceButton);
		return follow(main, ActivityNoteEditer.class);
	}

	static ActivityDialogNoteEditor dialogEditor(int timeCount) {
		// Turning FullScreenEdit off makes the edit button on row 1 start ActivityDialogNoteEditor
		// rather than the full-screen editor.
		speechAvailable();
		settings().edit().putInt("TimeCount", timeCount).putBoolean("FullScreenEdit", false)
				.commit();
		MainActivity main = start();
		click(row(main, 1).findViewById(R.id.buttonEdit));
		return follow(main, ActivityDialogNoteEditor.class);
	}

	/** The recogniser hears the words: the end of speech, then its candidates. */
	static SpeechRecognizer hear(String... candidates) {
		// Results go to whichever recognizer was created last, so after a restart the newest
		// instance receives them. End of speech is triggered before the results, and idle() then
		// runs what the editor posts in reply.
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList(candidates)));
		shadowOf(recognizer).triggerOnEndOfSpeech();
		shadowOf(recognizer).triggerOnResults(results);
		idle();
		return recognizer;
	}

	/** Lets the countdown's last message reach the editor within the test. */
	static void pause(long millis) {
		// Counts wall-clock nanoseconds, so 50 ms becomes 50,000,000 ns, and waits through await
		// until that time has passed.
		long end = System.nanoTime() + millis * 1000000;
		await(() -> System.nanoTime() > end);
	}

	static boolean stopped(SpeechRecognizer recognizer) {
		// A recognizer counts as stopped once the shadow reports it destroyed.
		return shadowOf(recognizer).isDestroyed();
	}

	@Test
	public void newNoteIsSavedIntoItsCategoryAndSaveWhileDictatingStopsListening() {
		ActivityNoteEditer editor = newNote(2000);
		click(editor.speechButton);
		hear("Pay rent");
		// Saving while dictating finishes the editor at once, but the recognizer may be destroyed
		// later, hence the await. Recognised text is stored with a trailing space, "Pay rent ", in
		// category 1, whose count rises from 4 to 5.
		click(editor.submitButton);
		assertTrue(editor.isFinishing());
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		await(() -> stopped(recognizer));
		assertEquals("1", one("SELECT CategoryID FROM Notes WHERE Content = 'Pay rent '"));
		assertEquals("5", one("SELECT NoOfNotes FROM Categories WHERE _id = 1"));
	}

	@Test
	public void editSavesTheChangeAndRefusesAnEmptyNote() {
		MainActivity main = start();
		String id = noteId(main, 0);
		String updated = one("SELECT DateUpdated FROM Notes WHERE _id = ?", id);
		click(row(main, 0).findViewById(R.id.buttonEdit));
		ActivityNoteEditer editor = follow(main, ActivityNoteEditer.class);
		assertEquals(main.notes.get(0).getContent(), editor.noteEditText.getText().toString());
		// An empty note gives a toast and leaves the stored content unchanged.
		editor.noteEditText.setText("");
		click(editor.submitButton);
		assertEquals("Empty Note", toast());
		assertEquals(main.notes.get(0).getContent(), one("SELECT Content FROM Notes WHERE _id = ?", id));

		click(row(main, 0).findViewById(R.id.buttonEdit));
		editor = follow(main, ActivityNoteEditer.class);
		editor.noteEditText.setText("Changed");
		// Waits until the clock passes the old DateUpdated, read as milliseconds, so the new value
		// must be strictly greater. The row count staying at 4 shows the edit updated the note
		// rather than adding one.
		await(() -> System.currentTimeMillis() > Long.parseLong(updated));
		click(editor.submitButton);
		assertEquals("Changed", one("SELECT Content FROM Notes WHERE _id = ?", id));
		assertTrue(Long.parseLong(one("SELECT DateUpdated FROM Notes WHERE _id = ?", id))
				> Long.parseLong(updated));
		assertEquals(4, query("SELECT _id FROM Notes").size());
	}

	@Test
	public void dictationAppendsEachResultUntilTheCountdownSaves() {
		ActivityNoteEditer editor = newNote(2000);
		editor.noteEditText.setText("List: ");
		click(editor.speechButton);
		// Each result appends its top candidate plus a space to the existing text. The editor then
		// listens again with a new recognizer and destroys the old one.
		SpeechRecognizer first = hear("eggs");
		assertEquals("List: eggs ", editor.noteEditText.getText().toString());
		SpeechRecognizer second = hear("milk");
		assertNotSame(first, second);
		assertTrue(stopped(first));
		assertEquals("List: eggs milk ", editor.noteEditText.getText().toString());
		// When the 2000 countdown ends with no more speech, the editor saves "List: eggs milk "
		// and finishes.
		await(editor::isFinishing);
		assertTrue(stopped(ShadowSpeechRecognizer.getLatestSpeechRecognizer()));
		assertEquals("1", one("SELECT COUNT(*) FROM Notes WHERE Content = 'List: eggs milk '"));
	}

	@Test
	public void cancelOrBackStopsAndClosesWithoutSaving() {
		ActivityNoteEditer editor = newNote(300);
		click(editor.speechButton);
		hear("hello");
		// After cancel, remainingTime reaching 0 and a short pause let any late countdown message
		// arrive, and four notes must still remain.
		click(editor.cancelButton);
		assertTrue(editor.isFinishing());
		assertTrue(stopped(ShadowSpeechRecognizer.getLatestSpeechRecognizer()));
		await(() -> editor.remainingTime == 0);
		pause(50);
		assertEquals(4, query("SELECT _id FROM Notes").size());

		// The 10000 countdown is long, so here only leaving the screen, not the timer, ends the
		// listening.
		ActivityNoteEditer left = newNote(10000);
		click(left.speechButton);
		hear("bye");
		left.onBackPressed();
		closeAll();
		assertTrue(stopped(ShadowSpeechRecognizer.getLatestSpeechRecognizer()));
		await(() -> !left.listening);
		pause(50);
		assertEquals(4, query("SELECT _id FROM Notes").size());
	}

	/** No match makes the editor listen again; a network error is reported. */
	static SpeechRecognizer noMatchThenNetworkError() {
		SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// ERROR_NO_MATCH makes the editor destroy its recognizer and create another. ERROR_NETWORK
		// on that second one shows the network toast. The second recognizer is returned so callers
		// can wait for it to stop.
		shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		SpeechRecognizer again = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotSame(first, again);
		assertTrue(stopped(first));
		shadowOf(again).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		idle();
		assertEquals("Please check data bundle or network settings", toast());
		return again;
	}

	@Test
	public void bothEditorsListenAgainOnNoMatchAndReportANetworkError() {
		ActivityNoteEditer editor = newNote(300);
		click(editor.speechButton);
		noMatchThenNetworkError();
		// The full-screen editor finishes when its 300 countdown runs out, while the dialog editor
		// only ends with its recognizer stopped.
		await(editor::isFinishing);
		ActivityDialogNoteEditor dialogEditor = dialogEditor(300);
		click(dialogEditor.speechButton);
		SpeechRecognizer last = noMatchThenNetworkError();
		await(() -> stopped(last));
	}

	@Test
	public void anAlternativeTakesThePlaceOfTheLastRecognisedText() {
		ActivityNoteEditer editor = newNote(2000);
		editor.noteEditText.setText("Meet ");
		click(editor.speechButton);
		hear("to", "two", "too");
		// The print button lists the three candidates. Picking row 1 replaces the last recognised
		// word "to" with "two" and keeps the trailing space. OK and Cancel both dismiss the
		// dialog, and the countdown then saves "Meet two ".
		click(editor.printButton);
		ListView alternatives = (ListView) dialog().findViewById(R.id.listViewAlternatives);
		assertEquals(3, alternatives.getAdapter().getCount());
		clickRow(alternatives, 1);
		assertEquals("Meet two ", editor.noteEditText.getText().toString());
		click(dialog().findViewById(R.id.buttonOK));
		assertFalse(dialog().isShowing());
		click(editor.printButton);
		click(dialog().findViewById(R.id.buttonCancel));
		assertFalse(dialog().isShowing());
		await(editor::isFinishing);
		assertEquals("1", one("SELECT COUNT(*) FROM Notes WHERE Content = 'Meet two '"));
	}

	@Test
	public void dialogEditorShowsTheNoteAndSavesIt() {
		ActivityDialogNoteEditor editor = dialogEditor(10000);
		String text = editor.noteEditText.getText().toString();
		// The title is the note's first 20 characters plus "...", and the countdown bar starts
		// full at the TimeCount value of 10000.
		assertEquals(text.substring(0, 20) + "...", editor.getTitle().toString());
		assertEquals(10000, editor.countdownBar.getMax());
		assertEquals(10000, editor.countdownBar.getProgress());
		editor.noteEditText.setText("");
		click(editor.submitButton);
		assertEquals("Empty Note", toast());
		assertFalse(editor.isFinishing());
		editor.noteEditText.setText("Short");
		click(editor.submitButton);
		assertTrue(editor.isFinishing());
		assertEquals("1", one("SELECT COUNT(*) FROM Notes WHERE Content = 'Short'"));

		// Opened directly with noteActionType 0 and categoryID 1, the extras the main screen sends
		// for a new note in the first category, so the save adds a note there.
		ActivityDialogNoteEditor added = open(ActivityDialogNoteEditor.class, new Intent(context(),
				ActivityDialogNoteEditor.class).putExtra("noteActionType", 0).putExtra("categoryID", 1));
		added.noteEditText.setText("New");
		click(added.submitButton);
		assertEquals("1", one("SELECT CategoryID FROM Notes WHERE Content = 'New'"));
		assertEquals("5", one("SELECT NoOfNotes FROM Categories WHERE _id = 1"));
	}

	@Test
	public void dialogEditorDictatesUntilTheSecondTapOrTheCountdown() {
		ActivityDialogNoteEditor editor = dialogEditor(1000);
		String text = editor.noteEditText.getText().toString();
		click(editor.speechButton);
		hear("more");
		assertEquals(text + "more ", editor.noteEditText.getText().toString());
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// A second tap on the speech button stops listening early.
		click(editor.speechButton);
		await(() -> stopped(recognizer));

		// Left alone, each new dictation gets its own recognizer, and the 1000 countdown stops it.
		// The dialog editor stays open afterwards, unlike the full-screen one.
		click(editor.speechButton);
		SpeechRecognizer timed = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotSame(recognizer, timed);
		await(() -> stopped(timed));
		click(editor.speechButton);
		SpeechRecognizer again = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotSame(timed, again);
		await(() -> stopped(again));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void dialogEditorCancelStopsListening() {
		ActivityDialogNoteEditor editor = dialogEditor(300);
		// A cancel with no dictation running must not stop the speech button from starting one.
		// The cancel during dictation destroys the recognizer at once, and the pause lets any late
		// countdown message arrive.
		click(editor.cancelButton);
		click(editor.speechButton);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		click(editor.cancelButton);
		assertTrue(stopped(recognizer));
		await(() -> !editor.listening);
		pause(50);
	}

	@Test
	public void linedNotepadSettingRulesTheEditor() {
		ActivityNoteEditer lined = newNote(10000);
		// The shadow canvas records every line the lined editor draws on this 400 by 400 bitmap.
		// With LinedNotepad false, the editor opened next draws none.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		lined.noteEditText.draw(canvas);
		assertTrue(shadowOf(canvas).getLinePaintHistoryCount() > 0);
		settings().edit().putBoolean("LinedNotepad", false).commit();
		MainActivity main = start();
		click(main.addVoiceButton);
		ActivityNoteEditer plain = follow(main, ActivityNoteEditer.class);
		Canvas blank = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		plain.noteEditText.draw(blank);
		assertEquals(0, shadowOf(blank).getLinePaintHistoryCount());
	}
}
