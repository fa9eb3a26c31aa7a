/*
 * Covers the main note list screen: first-launch seeding, adding notes by typing or speech,
 * categories, stars, search, colour tabs and filters, expanding, crossing out, sharing, locking,
 * trashing and moving notes, plus the menu and the interstitial ad. Its static helpers read the
 * header and rows through the list adapter, press rows, add categories and enter passwords;
 * EditorTest and CategoriesAndTrashTest import them. Tests act through widgets and shadow
 * activities, then check both what the list shows and the Notes and Categories rows read back with
 * SQL. The seeded data the tests expect is one All Notes category holding four notes.
 */
package com.lansalix.to.text.note;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.lansalix.to.text.note.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@After
	public void tearDown() {
		closeAll();
	}

	static String header(MainActivity main) {
		// The header is the category name with its note count in brackets, for example All
		// Notes(4).
		return main.categoryListText.getText().toString();
	}

	static int listed(MainActivity main) {
		// Counts what the adapter holds, so notes hidden by a search, star or colour filter are
		// not counted.
		return main.noteListView.getAdapter().getCount();
	}

	static View row(MainActivity main, int position) {
		// Each call builds a new view from the adapter, so a row must be fetched again after any
		// change before its new state can be read.
		return main.noteListView.getAdapter().getView(position, null, main.noteListView);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String noteId(MainActivity main, int position) {
		// Ids come back as strings so they can be compared with the text values returned by one
		// and query.
		return String.valueOf(main.notes.get(position).getNoteId());
	}

	static void longPress(MainActivity main, int position, int item) {
		// A touch of 1000 on a row opens its menu dialog, while 0 acts as a plain tap. Menu
		// positions used by the tests: 0 crosses out, 1 sets the tab colour, 2 shares, 3 locks, 4
		// edits, 5 opens full screen and 6 moves to the trash.
		touch(main.noteListView, position, 1000);
		clickRow((ListView) dialog().findViewById(R.id.listViewMenuItem), item);
	}

	static void addCategory(MainActivity main, String name) {
		// Same dialog steps as on the categories screen, started from the main screen's add
		// button.
		click(main.addCategoryButton);
		((EditText) dialog().findViewById(R.id.addCategoryEditText)).setText(name);
		click(dialog().findViewById(R.id.buttonCategorySubmit));
	}

	static void enterPassword(String password) {
		((EditText) dialog().findViewById(R.id.passwordEditText)).setText(password);
		click(dialog().findViewById(R.id.buttonSubmit));
	}

	@Test
	public void firstLaunchSeedsAllNotesOnceAndShowsThem() {
		MainActivity main = start();
		// The first start shows a ProgressDialog while seeding and hides it afterwards. Seeding
		// stores one category and four notes, and no stored text contains "/n".
		ProgressDialog preparing = (ProgressDialog) dialog();
		assertFalse(preparing.isShowing());
		assertEquals("All Notes(4)", header(main));
		assertEquals(Arrays.asList("All Notes"), query("SELECT Name FROM Categories"));
		assertEquals("4", one("SELECT NoOfNotes FROM Categories"));
		assertEquals(4, query("SELECT _id FROM Notes WHERE Deleted = 0").size());
		assertFalse(query("SELECT Content FROM Notes").toString().contains("/n"));
		assertEquals(4, listed(main));
		closeAll();

		MainActivity again = start();
		// The second start leaves the same dialog as the latest, so no new progress dialog opened,
		// and the counts stay at one category and four notes.
		assertSame(preparing, dialog());
		assertEquals("All Notes(4)", header(again));
		assertEquals(1, query("SELECT _id FROM Categories").size());
		assertEquals(4, query("SELECT _id FROM Notes").size());
	}

	@Test
	public void typedNoteIsSavedInTheCategory() {
		MainActivity main = start();
		// The toggle swaps the voice button for the text field. IME_ACTION_DONE saves the typed
		// note, raising the count to 5, then clears and hides the field.
		click(main.toggleTextButton);
		assertEquals(View.VISIBLE, main.addVoiceEditText.getVisibility());
		assertEquals(View.GONE, main.addVoiceButton.getVisibility());
		main.addVoiceEditText.setText("Buy milk");
		main.addVoiceEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("All Notes(5)", header(main));
		assertEquals("5", one("SELECT NoOfNotes FROM Categories"));
		assertEquals("1", one("SELECT COUNT(*) FROM Notes WHERE Content = 'Buy milk'"));
		assertEquals(5, listed(main));
		assertEquals("", main.addVoiceEditText.getText().toString());
		assertEquals(View.GONE, main.addVoiceEditText.getVisibility());
	}

	@Test
	public void anEmptyOrHiddenFieldSavesNothing() {
		MainActivity main = start();
		click(main.toggleTextButton);
		// Done on an empty field, and Done on a field hidden again by the second toggle, both add
		// nothing.
		main.addVoiceEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(main.toggleTextButton);
		main.addVoiceEditText.setText("typed, then hidden");
		main.addVoiceEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(4, query("SELECT _id FROM Notes").size());
		assertEquals("All Notes(4)", header(main));
	}

	@Test
	public void addVoiceOpensTheEditorForANewNote() {
		MainActivity main = start();
		click(main.addVoiceButton);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityNoteEditer.class.getName(), intent.getComponent().getClassName());
		// The -1 defaults make a missing extra fail. A new note carries noteActionType 0 and the
		// current category id.
		assertEquals(0, intent.getIntExtra("noteActionType", -1));
		assertEquals(main.selectedCategoryId, intent.getIntExtra("categoryID", -1));
	}

	@Test
	public void withoutContinuousSpeechASpokenNoteIsSavedDirectly() {
		// With CountinuousSpeech off, the answer given by speak is saved straight into the list,
		// and the count rises to 5.
		settings().edit().putBoolean("CountinuousSpeech", false).commit();
		MainActivity main = start();
		click(main.addVoiceButton);
		speak(main, 222, "Call mum");
		assertEquals("All Notes(5)", header(main));
		assertEquals("1", one("SELECT COUNT(*) FROM Notes WHERE Content = 'Call mum'"));
	}

	@Test
	public void pickedCategoryIsListedAndRemembered() {
		MainActivity main = start();
		addCategory(main, "Work");
		click(main.categoryListText);
		ListView picker = (ListView) dialog().findViewById(R.id.listViewDialogCategories);
		// Picker row 1 is Work with a count of 0. Picking it shows Work(0) and an empty list, and
		// the choice is still shown after closeAll and a new start.
		View work = picker.getAdapter().getView(1, null, picker);
		assertEquals("Work", text(work, R.id.categoryName));
		assertEquals("0", text(work, R.id.categoryNumNotes));
		clickRow(picker, 1);
		assertEquals("Work(0)", header(main));
		assertEquals(0, listed(main));
		closeAll();
		assertEquals("Work(0)", header(start()));
	}

	@Test
	public void pickerOpensOnceAtStartAndHidesCountsWhenAsked() {
		// CategoryStartUp opens the picker at start, and NoteCount off hides each row's count.
		settings().edit().putBoolean("CategoryStartUp", true).putBoolean("NoteCount", false)
				.commit();
		MainActivity main = start();
		Dialog picker = dialog();
		ListView list = (ListView) picker.findViewById(R.id.listViewDialogCategories);
		assertTrue(picker.isShowing());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list)
				.findViewById(R.id.categoryNumNotes).getVisibility());
		picker.dismiss();
		// Pausing and resuming the first started controller opens no new dialog, so the picker
		// appears at start and not on every resume.
		started.get(0).pause().resume();
		idle();
		assertSame(picker, dialog());
	}

	@Test
	public void addCategoryStoresItAndRefusesADuplicate() {
		MainActivity main = start();
		addCategory(main, "Work");
		// A duplicate name gives the failure toast and leaves a single Work row.
		assertEquals("Category successfully created.", toast());
		addCategory(main, "Work");
		assertEquals("Operation failed", toast());
		assertEquals(Arrays.asList("All Notes", "Work"),
				query("SELECT Name FROM Categories ORDER BY Name"));
	}

	@Test
	public void categoryNameCanBeSpokenWhereARecognizerAnswers() {
		MainActivity main = start();
		speakCategoryName(main, main.addCategoryButton, 100);
	}

	@Test
	public void starsAndTheStarFilter() {
		MainActivity main = start();
		// Starring row 1 stores Starred = 1 and shows a toast. The filter then lists only that
		// note, now at row 0, and both the filter button and the row star use star_on_light.
		click(row(main, 1).findViewById(R.id.buttonStar));
		assertEquals("Starred Successfully.", toast());
		assertEquals(Arrays.asList(noteId(main, 1)), query("SELECT _id FROM Notes WHERE Starred = 1"));
		click(main.starFilterButton);
		assertEquals(1, listed(main));
		assertEquals(R.drawable.star_on_light,
				shadowOf(main.starFilterButton.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star_on_light, shadowOf(((ImageButton) row(main, 0)
				.findViewById(R.id.buttonStar)).getDrawable()).getCreatedFromResId());
		// Unstarring from the filtered list clears the column. Turning the filter off brings back
		// all four notes and star_off_light.
		click(row(main, 0).findViewById(R.id.buttonStar));
		assertEquals("0", one("SELECT COUNT(*) FROM Notes WHERE Starred = 1"));
		click(main.starFilterButton);
		assertEquals(4, listed(main));
		assertEquals(R.drawable.star_off_light,
				shadowOf(main.starFilterButton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFiltersByTextAndBackClosesTheBarFirst() {
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.view_search);
		// Search shows its bar, hides the header toggles and lists one note for "tap here". The
		// long press crosses that note out.
		assertEquals(View.VISIBLE, main.searchLayout.getVisibility());
		assertEquals(View.GONE, main.headerToggleLayout.getVisibility());
		main.searchEditText.setText("tap here");
		idle();
		assertEquals(1, listed(main));
		String tapHere = noteId(main, 1);
		longPress(main, 0, 0);
		assertEquals("1", one("SELECT CrossOut FROM Notes WHERE _id = ?", tapHere));
		// The text is cleared and set again before the tap. The tap selects notes.get(1), so notes
		// still holds every note in full order, with the match at index 1.
		main.searchEditText.setText("");
		main.searchEditText.setText("tap here");
		touch(main.noteListView, 0, 0);
		assertTrue(main.notes.get(1).isSelected());
		assertFalse(main.notes.get(0).isSelected());
		click(main.microphoneButton);
		// Speaking SWITCH fills the search field and lists three notes. The first back closes the
		// search bar, and only the second finishes the activity.
		speak(main, 111, "SWITCH");
		assertEquals("SWITCH", main.searchEditText.getText().toString());
		assertEquals(3, listed(main));
		main.onBackPressed();
		assertEquals(View.GONE, main.searchLayout.getVisibility());
		assertEquals(View.VISIBLE, main.headerToggleLayout.getVisibility());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabColourAndColourFilter() {
		MainActivity main = start();
		// Menu item 1 opens the tab colour dialog. Blue stores Filter 2 and colours the row's left
		// strip #041BEA.
		longPress(main, 2, 1);
		click(dialog().findViewById(R.id.button2Blue));
		assertEquals("2", one("SELECT Filter FROM Notes WHERE _id = ?", noteId(main, 2)));
		assertEquals(Color.parseColor("#041BEA"), ((ColorDrawable) row(main, 2)
				.findViewById(R.id.imageViewLeftStrip).getBackground()).getColor());
		// The colour filter for blue lists the one blue note and tints the bar Color.BLUE, red
		// lists none, and All lists four again.
		shadowOf(main).clickMenuItem(R.id.view_color_filter);
		click(dialog().findViewById(R.id.buttonGBlue));
		assertEquals(1, listed(main));
		assertEquals(Color.BLUE, ((ColorDrawable) main.colorFilterBar.getBackground()).getColor());
		shadowOf(main).clickMenuItem(R.id.view_color_filter);
		click(dialog().findViewById(R.id.buttonGRed));
		assertEquals(0, listed(main));
		shadowOf(main).clickMenuItem(R.id.view_color_filter);
		click(dialog().findViewById(R.id.buttonAll));
		assertEquals(4, listed(main));
	}

	@Test
	public void tapExpandsAndCollapsesANote() {
		MainActivity main = start();
		// A tap expands row 0, showing its action bar, category name and full text and hiding the
		// collapsed date.
		touch(main.noteListView, 0, 0);
		View expanded = row(main, 0);
		assertEquals(View.VISIBLE, expanded.findViewById(R.id.linearLayoutAlter).getVisibility());
		assertEquals(View.GONE, expanded.findViewById(R.id.dateUpdatedCollapsed).getVisibility());
		assertEquals("All Notes", text(expanded, R.id.textViewEditCategory));
		assertEquals(main.notes.get(0).getContent(), text(expanded, R.id.textNote));
		// A long touch on the expanded row still opens the menu. After it is dismissed, another
		// tap collapses the row to text ending in "...".
		touch(main.noteListView, 0, 1000);
		assertTrue(dialog().findViewById(R.id.listViewMenuItem).isShown());
		dialog().dismiss();
		touch(main.noteListView, 0, 0);
		View collapsed = row(main, 0);
		assertEquals(View.GONE, collapsed.findViewById(R.id.linearLayoutAlter).getVisibility());
		assertTrue(text(collapsed, R.id.textNote).endsWith("..."));
	}

	@Test
	public void crossOutAndUncross() {
		MainActivity main = start();
		// A crossed-out note is drawn light grey with the strike-through flag. Crossing it out
		// again sets the column back to 0 and clears the flag.
		longPress(main, 0, 0);
		assertEquals("1", one("SELECT CrossOut FROM Notes WHERE _id = ?", noteId(main, 0)));
		TextView crossed = (TextView) row(main, 0).findViewById(R.id.textNote);
		assertEquals(Color.LTGRAY, crossed.getCurrentTextColor());
		assertTrue((crossed.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		longPress(main, 0, 0);
		assertEquals("0", one("SELECT CrossOut FROM Notes WHERE _id = ?", noteId(main, 0)));
		assertEquals(0, ((TextView) row(main, 0).findViewById(R.id.textNote)).getPaintFlags()
				& Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Test
	public void shareSendsTheNoteText() {
		MainActivity main = start();
		// Share wraps an ACTION_SEND intent carrying the note text inside an ACTION_CHOOSER.
		longPress(main, 1, 2);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.notes.get(1).getContent(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void lockTakesTheStoredPasswordAndALockedNoteRefusesTheRest() {
		// The lock item checks the password stored in settings, and a wrong one leaves Locked at
		// 0. Row 0 is expanded by the tap before it is locked.
		settings().edit().putString("Password", "1234").commit();
		MainActivity main = start();
		String id = noteId(main, 0);
		touch(main.noteListView, 0, 0);
		longPress(main, 0, 3);
		enterPassword("4321");
		assertEquals("Password doesn't match.", toast());
		assertEquals("0", one("SELECT Locked FROM Notes WHERE _id = ?", id));
		longPress(main, 0, 3);
		enterPassword("1234");
		assertEquals("1", one("SELECT Locked FROM Notes WHERE _id = ?", id));
		// Reads the row view currently in the list, at child index 0 minus the first visible
		// position, rather than building a fresh one. That view shows the lock icon and the
		// collapsed date and hides the details of the expanded row.
		View locked = main.noteListView.getChildAt(0 - main.noteListView.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.imageVoewLocked).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.linearLayoutAlter).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.linearLayoutSmallText).getVisibility());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.dateUpdatedCollapsed).getVisibility());

		touch(main.noteListView, 0, 0);
		assertEquals("Note Locked.", toast());
		// A tap gives "Note Locked.", and every menu item except the lock itself gives "Note
		// Locked" and keeps the menu open. Nothing is started and nothing is trashed.
		for (int item : new int[] { 0, 1, 2, 4, 5, 6 }) {
			longPress(main, 0, item);
			assertEquals("Note Locked", toast());
			assertTrue(dialog().isShowing());
			dialog().dismiss();
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("0", one("SELECT Deleted FROM Notes WHERE _id = ?", id));

		// The lock item with the right password unlocks the note again.
		longPress(main, 0, 3);
		enterPassword("1234");
		assertEquals("0", one("SELECT Locked FROM Notes WHERE _id = ?", id));
	}

	@Test
	public void editAndFullScreenOpenTheirScreens() {
		MainActivity main = start();
		// Item 4 starts ActivityNoteEditer with noteActionType 1 and the note's id. Item 5 opens
		// the full-screen view, where the lock icon, star and creation date are not shown.
		longPress(main, 1, 4);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityNoteEditer.class.getName(), edit.getComponent().getClassName());
		assertEquals(main.notes.get(1).getNoteId(), edit.getIntExtra("noteID", -1));
		assertEquals(1, edit.getIntExtra("noteActionType", -1));
		longPress(main, 1, 5);
		ActivityNoteFullScreen full = follow(main, ActivityNoteFullScreen.class);
		assertEquals(main.notes.get(1).getContent(), full.noteTextView.getText().toString());
		assertFalse(full.lockedView.isShown());
		assertFalse(full.starButton.isShown());
		assertFalse(full.dateCreatedView.isShown());
	}

	@Test
	public void moveToTrashFromTheMenuAndTheRow() {
		MainActivity main = start();
		String first = noteId(main, 0);
		// Trashing through menu item 6 and through the row button each lower both the header count
		// and NoOfNotes, from 4 to 3 to 2.
		longPress(main, 0, 6);
		assertEquals("1", one("SELECT Deleted FROM Notes WHERE _id = ?", first));
		assertEquals("All Notes(3)", header(main));
		String next = noteId(main, 0);
		click(row(main, 0).findViewById(R.id.buttonDelete));
		assertEquals("1", one("SELECT Deleted FROM Notes WHERE _id = ?", next));
		assertEquals("All Notes(2)", header(main));
		assertEquals("2", one("SELECT NoOfNotes FROM Categories"));
		touch(main.noteListView, 0, 0);
		assertEquals(2, listed(main));
	}

	@Test
	public void categoryLabelMovesTheNote() {
		MainActivity main = start();
		addCategory(main, "Work");
		shadowOf(main).clickMenuItem(R.id.view_search);
		main.searchEditText.setText("tap here");
		idle();
		// With search showing one row, row 0 there is notes.get(1), so id is the note being moved
		// and first stays at index 0.
		String first = noteId(main, 0), id = noteId(main, 1);
		click(row(main, 0).findViewById(R.id.textViewEditCategory));
		ListView picker = (ListView) dialog().findViewById(R.id.listViewDialogCategories);
		clickRow(picker, 0);
		// Choosing the note's own category, picker row 0, is refused with a toast.
		assertEquals("Please select different category.", toast());
		click(row(main, 0).findViewById(R.id.textViewEditCategory));
		// Choosing Work moves the note, leaving counts 3 and 1 in name order. The list, still on
		// All Notes, then shows three notes with first unchanged at index 0.
		clickRow((ListView) dialog().findViewById(R.id.listViewDialogCategories), 1);
		assertEquals("Work", one("SELECT c.Name FROM Notes n JOIN Categories c"
				+ " ON n.CategoryID = c._id WHERE n._id = ?", id));
		assertEquals(Arrays.asList("3", "1"),
				query("SELECT NoOfNotes FROM Categories ORDER BY Name"));
		assertEquals("All Notes(3)", header(main));
		assertEquals(3, listed(main));
		assertEquals(first, noteId(main, 0));
	}

	@Test
	public void rowEditOpensTheEditorThatTheSettingNames() {
		MainActivity main = start();
		click(row(main, 2).findViewById(R.id.buttonEdit));
		// The first click, without the setting written, opens ActivityNoteEditer. Turning
		// FullScreenEdit off makes the same button open ActivityDialogNoteEditor, with no restart,
		// and both editors are filled with the note's content.
		ActivityNoteEditer full = follow(main, ActivityNoteEditer.class);
		assertEquals(main.notes.get(2).getContent(), full.noteEditText.getText().toString());
		settings().edit().putBoolean("FullScreenEdit", false).commit();
		click(row(main, 2).findViewById(R.id.buttonEdit));
		ActivityDialogNoteEditor dialogEditor = follow(main, ActivityDialogNoteEditor.class);
		assertEquals(main.notes.get(2).getContent(), dialogEditor.noteEditText.getText().toString());
	}

	@Test
	public void theInterstitialShowsAtStartAndAgainAfterItIsDismissed() throws Exception {
		MainActivity main = start();
		// The ad is shown at start. interstitialShown is reset to false so the next step must set
		// it again.
		assertTrue(main.interstitialShown);
		main.interstitialShown = false;
		com.facebook.ads.InterstitialAd shown = AdScreen.facebookInterstitial;
		// Reads the private listener field of the current AdScreen.facebookInterstitial by
		// reflection and calls its dismissed callback. After idle, a different interstitial is in
		// place and has been shown.
		Field listener = shown.getClass().getDeclaredField("listener");
		listener.setAccessible(true);
		((InterstitialAdListener) listener.get(shown)).onInterstitialDismissed(shown);
		idle();
		assertNotSame(shown, AdScreen.facebookInterstitial);
		assertTrue(main.interstitialShown);
	}

	@Test
	public void menuOpensSettingsCategoriesTrashAndHelp() {
		MainActivity main = start();
		// Each click is followed at once, so each screen is checked against the menu item just
		// pressed.
		shadowOf(main).clickMenuItem(R.id.view_settings);
		follow(main, ActivitySettings.class);
		shadowOf(main).clickMenuItem(R.id.view_categories);
		follow(main, ActivityCategories.class);
		shadowOf(main).clickMenuItem(R.id.view_trash);
		follow(main, ActivityTrash.class);
		shadowOf(main).clickMenuItem(R.id.view_help);
		follow(main, ActivityHelp.class);
	}
}
