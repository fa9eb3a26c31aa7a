/*
 * Drives the categories and trash screens of the note app under Robolectric. Each screen is
 * reached from the main activity's options menu, and the tests check both the widgets and the
 * Notes and Categories rows read back with SQL. The static helpers open a screen, add a category
 * through its dialog, open a row's options dialog, read list names and answer a yes/no dialog. The
 * tests expect a fresh start to hold the single All Notes category with four notes, and tearDown
 * calls closeAll after every test.
 */
package com.lansalix.to.text.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.lansalix.to.text.note.MainActivityTest.*;
import static com.lansalix.to.text.note.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndTrashTest {
	/**
	 * JUnit runs this after every test, passed or failed.
	 */
	@After
	public void tearDown() {
		closeAll();
	}

	/**
	 * Clicks the Categories menu item on the main activity, then hands that activity and the
	 * expected class to follow, which returns the screen typed as ActivityCategories.
	 */
	static ActivityCategories categories(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.view_categories);
		return follow(main, ActivityCategories.class);
	}

	/**
	 * Same steps as categories, through the Trash menu item.
	 */
	static ActivityTrash trash(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.view_trash);
		return follow(main, ActivityTrash.class);
	}

	/**
	 * Both dialog() lookups must reach the dialog opened by the add button, so nothing may open
	 * another dialog between these clicks.
	 */
	static void add(ActivityCategories screen, String name) {
		click(screen.addCategoryButton);
		((EditText) dialog().findViewById(R.id.addCategoryEditText)).setText(name);
		click(dialog().findViewById(R.id.buttonCategorySubmit));
	}

	/**
	 * Calls the list's long-click listener directly instead of simulating a touch. It passes a
	 * null row view and uses the position as the id too, so this works only while the listener
	 * ignores those arguments. idle() lets posted work run before the options dialog is fetched.
	 */
	static Dialog options(ActivityCategories screen, int position) {
		screen.categoryList.getOnItemLongClickListener().onItemLongClick(screen.categoryList,
				null, position, position);
		idle();
		return dialog();
	}

	/**
	 * Builds every row through the adapter with no recycled view and reads its categoryName label.
	 * The result follows adapter order, for example [All Notes, Work] after one add, and includes
	 * rows that are not on screen.
	 */
	static List<String> names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = text(list.getAdapter().getView(i, null, list), R.id.categoryName);
		return Arrays.asList(names);
	}

	/**
	 * The current dialog must be an AlertDialog, or the cast fails.
	 */
	static void yes() {
		click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void addStoresTheCategoryAndShowsIt() {
		ActivityCategories screen = categories(start());
		// The label shows the row count in brackets: one seeded category gives Categories(1), and
		// the add raises it to Categories(2).
		assertEquals("Categories(1)", screen.categoryCountLabel.getText().toString());
		add(screen, "Work");
		assertEquals("Categories(2)", screen.categoryCountLabel.getText().toString());
		assertEquals(Arrays.asList("All Notes", "Work"), names(screen.categoryList));
		assertEquals("0", one("SELECT NoOfNotes FROM Categories WHERE Name = 'Work'"));
	}

	@Test
	public void categoryNameCanBeSpokenWhereARecognizerAnswers() {
		ActivityCategories screen = categories(start());
		speakCategoryName(screen, screen.addCategoryButton, 101);
	}

	@Test
	public void moveAndShareAreHiddenForAnEmptyCategory() {
		// Position 1 is Work, which follows All Notes at 0. The empty Work hides Move and Share,
		// while All Notes, holding the four seeded notes, shows both.
		ActivityCategories screen = categories(start());
		add(screen, "Work");
		Dialog work = options(screen, 1);
		assertEquals("Work", ((TextView) work.findViewById(R.id.textViewCategoryName))
				.getText().toString());
		assertEquals(View.GONE, work.findViewById(R.id.textViewMoveNotes).getVisibility());
		assertEquals(View.GONE, work.findViewById(R.id.textViewShareNotes).getVisibility());
		Dialog all = options(screen, 0);
		assertEquals(View.VISIBLE, all.findViewById(R.id.textViewMoveNotes).getVisibility());
		assertEquals(View.VISIBLE, all.findViewById(R.id.textViewShareNotes).getVisibility());
	}

	@Test
	public void renameIsOfferedWhereARecognizerAnswersAndTakesTheSpokenName() {
		ActivityCategories screen = categories(start());
		add(screen, "Work");
		// Rename stays hidden until speechAvailable() is called, so the options dialog is opened
		// again afterwards. Renaming All Notes to Zeta keeps its four notes, and the list then
		// shows Work before Zeta.
		assertEquals(View.GONE, options(screen, 0).findViewById(R.id.textViewRename).getVisibility());
		speechAvailable();
		click(options(screen, 0).findViewById(R.id.textViewRename));
		speak(screen, 111, "Zeta");
		assertEquals(Arrays.asList("Work", "Zeta"), names(screen.categoryList));
		assertEquals("4", one("SELECT NoOfNotes FROM Categories WHERE Name = 'Zeta'"));
	}

	@Test
	public void moveNotesTakesEveryNoteToTheTarget() {
		ActivityCategories screen = categories(start());
		add(screen, "Work");
		// Moves from All Notes at row 0 to picker row 1, Work. Counts ordered by name become All
		// Notes 0 and Work 4, and every note ends up joined to Work.
		click(options(screen, 0).findViewById(R.id.textViewMoveNotes));
		clickRow((ListView) dialog().findViewById(R.id.listViewDialogCategories), 1);
		assertEquals(Arrays.asList("0", "4"),
				query("SELECT NoOfNotes FROM Categories ORDER BY Name"));
		assertEquals(Arrays.asList("Work"), query("SELECT DISTINCT c.Name FROM Notes n"
				+ " JOIN Categories c ON n.CategoryID = c._id"));
	}

	@Test
	public void shareSendsAllTheNotesWithABlankLineBetween() {
		ActivityCategories screen = categories(start());
		click(options(screen, 0).findViewById(R.id.textViewShareNotes));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The expected text is each note's content followed by two newlines, including after the
		// last note, in the order this unordered SELECT returns.
		StringBuilder all = new StringBuilder();
		for (String content : query("SELECT Content FROM Notes"))
			all.append(content).append("\n\n");
		assertEquals(all.toString(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deleteRemovesTheCategoryAndTrashesItsNotes() {
		ActivityCategories screen = categories(start());
		add(screen, "Work");
		// Deleting All Notes removes its Categories row but keeps its notes, flagged Deleted = 1.
		click(options(screen, 0).findViewById(R.id.textViewDelete));
		assertEquals(Arrays.asList("Work"), query("SELECT Name FROM Categories"));
		assertEquals(Arrays.asList("Work"), names(screen.categoryList));
		assertEquals(Arrays.asList("1"), query("SELECT DISTINCT Deleted FROM Notes"));
	}

	@Test
	public void trashListsTrashedNotesAndRestoresOne() {
		MainActivity main = start();
		String id = noteId(main, 0);
		click(row(main, 0).findViewById(R.id.buttonDelete));
		ActivityTrash screen = trash(main);
		assertEquals(1, screen.trashList.getAdapter().getCount());
		String content = one("SELECT Content FROM Notes WHERE _id = ?", id);
		// A trash row shows the first 30 characters of the content plus "...", so the top note
		// must be longer than 30 characters. Restoring sets Deleted to 0 and the count back to 4,
		// and the row leaves the trash list.
		assertEquals(content.substring(0, 30) + "...", ((TextView) screen.trashList
				.getAdapter().getView(0, null, screen.trashList)).getText().toString());
		clickRow(screen.trashList, 0);
		click(dialog().findViewById(R.id.textViewRestore));
		assertEquals("0", one("SELECT Deleted FROM Notes WHERE _id = ?", id));
		assertEquals("4", one("SELECT NoOfNotes FROM Categories"));
		assertEquals(0, screen.trashList.getAdapter().getCount());
	}

	@Test
	public void aNoteWhoseCategoryIsGoneIsRestoredToAnotherOne() {
		MainActivity main = start();
		ActivityCategories screen = categories(main);
		add(screen, "Work");
		click(options(screen, 0).findViewById(R.id.textViewDelete));
		ActivityTrash trash = trash(main);
		// With All Notes deleted, all four notes are in the trash. Restoring one raises a yes/no
		// dialog. yes() leads to a picker whose row 0, Work, receives the note, leaving three
		// notes in the trash.
		assertEquals(4, trash.trashList.getAdapter().getCount());
		clickRow(trash.trashList, 2);
		click(dialog().findViewById(R.id.textViewRestore));
		yes();
		clickRow((ListView) dialog().findViewById(R.id.listViewDialogCategories), 0);
		assertEquals("1", one("SELECT NoOfNotes FROM Categories WHERE Name = 'Work'"));
		assertEquals("1", one("SELECT COUNT(*) FROM Notes n JOIN Categories c"
				+ " ON n.CategoryID = c._id WHERE n.Deleted = 0 AND c.Name = 'Work'"));
		assertEquals(3, trash.trashList.getAdapter().getCount());
	}

	@Test
	public void deleteOneForeverThenEmptyTheTrash() {
		MainActivity main = start();
		// Each click trashes the note that is then at the top, so three different notes go to the
		// trash.
		for (int i = 0; i < 3; i++)
			click(row(main, 0).findViewById(R.id.buttonDelete));
		ActivityTrash screen = trash(main);
		String first = String.valueOf(screen.trashedNotes.get(0).id);
		clickRow(screen.trashList, 0);
		// After one permanent delete, three rows are left. The negative answer to Empty keeps them
		// all. The positive answer removes the two trashed rows, leaving only the untrashed note
		// with Deleted 0, and finishes the screen.
		click(dialog().findViewById(R.id.textViewPermanantlyDelete));
		assertNull(one("SELECT _id FROM Notes WHERE _id = ?", first));
		assertEquals(2, screen.trashList.getAdapter().getCount());
		click(screen.emptyButton);
		click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(3, query("SELECT _id FROM Notes").size());
		click(screen.emptyButton);
		yes();
		assertEquals(Arrays.asList("0"), query("SELECT Deleted FROM Notes"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyingAnEmptyTrashFailsAndStays() {
		ActivityTrash screen = trash(start());
		// With nothing in the trash, emptying shows the failure toast and the screen stays open.
		click(screen.emptyButton);
		yes();
		assertEquals("Operation failed", toast());
		assertFalse(screen.isFinishing());
	}
}
