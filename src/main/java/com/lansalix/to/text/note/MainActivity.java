/*
 * Runs the main screen of a notes app that keeps categories and notes in the SQLite tables
 * Categories and Notes. The screen lists the non-deleted notes of one selected category. Notes can
 * be added from a typed field, a single speech recognition result or the editor activity, and the
 * list can be narrowed by star, tab color or search text. The `notes` list is shared with
 * NoteAdapter. Each change writes the row, mirrors it into the NoteRecord in `notes`, then
 * refilters the adapter so the shown rows follow. The selected category id is kept in the
 * "Settings" preferences and reloaded in onStart, and on the first run onCreate seeds a category
 * and sample notes.
 */
package com.lansalix.to.text.note;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ironsource.mobilcore.MobileCore;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unused", "deprecation" })
public class MainActivity extends AdScreen {
	Button addCategoryButton, addVoiceButton;

	EditText addVoiceEditText, addCategoryEditText;
	EditText searchEditText;
	ImageButton starFilterButton, microphoneButton;
	ToggleButton toggleTextButton;

	TextView categoryListText;
	ListView noteListView;

	SharedPreferences settings;
	int selectedCategoryId;
	MessageHandler handler;
	ProgressDialog progressDialog;
	NoteAdapter noteAdapter;

	LinearLayout searchLayout;
	LinearLayout headerToggleLayout;
	ImageView colorFilterBar;

	// Backing list handed to NoteAdapter in onCreate. Loads clear and refill it in place rather
	// than replacing it, so the adapter keeps seeing the same list. Click handlers map an adapter
	// position back to an index here through filteredNotes and indexOf.
	List<NoteRecord> notes = new ArrayList<NoteRecord>();
	// Index order must match the cases of the long-press menu's switch (0 cross out, 1 color, 2
	// share, 3 lock, 4 edit, 5 full screen, 6 trash). Entries 0 and 3 are rewritten for each note
	// before the menu is built.
	String[] menuItems = { "Crosse Out", "Change Tab Color", "Share with...", "Lock",
			"Edit", "View Full Screen", "Move to Trash" };
	// Holds the last category name typed or recognized, or the last search result; the category
	// cancel button resets it to null.
	String text;
	// Sent as the "noteActionType" extra to ActivityNoteEditer: NEW_NOTE from the add-voice
	// button, EDIT_NOTE from the long-press Edit item.
	static final int NEW_NOTE = 0;
	static final int EDIT_NOTE = 1;
	// onResume runs on every return to the screen, so this flag limits the startup category dialog
	// to once per activity instance.
	boolean categoryDialogShown = false;
	// Set when the search bar is opened from the menu; onBackPressed checks it to close the search
	// bar instead of finishing.
	boolean searchVisible = false;

	// Request codes of the recognizer results that onActivityResult handles.
	final int REQUEST_ADD_CATEGORY = 100;
	final int REQUEST_SEARCH = 111;
	final int REQUEST_CREATE_NOTE = 222;

	public final void showMessage(String message) {
		ToastUtil.show(this, message);
	}

	final String TAG = "MainActivity";

	public static void log(String s) {
		Log.i("MainActivity", s);
	}

	// Toggled by the star button and passed to loadNotes, which then adds a Starred = 1 clause;
	// the category dialog also reuses it when switching categories.
	boolean starredOnly = false;
	boolean showCategoryOnStartup = false;
	// Re-read in onStart from the "CountinuousSpeech" preference, so a change made in the settings
	// screen applies when the user comes back.
	boolean continuousSpeech = true;
	
	// Inserted one by one into the first category on the first run only, each one raising that
	// category's NoOfNotes by one.
	String[] sampleNotes  = {"Above this note is the category \n\n Switch categories by tapping on the category name above. \n\n "
			+ "You can create a new category by tapping the plus icon to the right of the category name.",
			
			"Tap HERE \n\n\n You can select notes by tapping on them. "
			+ "Selecting a note is a quick way to see the full content of a note,"
			+ " and gives you options to edit, change it's category, or remove it to the trash.",
			
			"Above this note is the category \n\n Switch categories by tapping on the category name above. \n\n "
			+ "You can create a new category by tapping the plus icon to the right of the category name.",
			
			"Above this note is the category \n\n Switch categories by tapping on the category name above. \n\n "
			+ "You can create a new category by tapping the plus icon to the right of the category name."};
			
	// Wires views and listeners, starts the ad units and builds the adapter over `notes`, then
	// seeds the database if the FirstInstall flag is absent. Reading the selected category and its
	// notes is left to onStart, which runs after this on every start.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_light);

		addCategoryButton = (Button) findViewById(R.id.buttonAddCategory);
		addVoiceButton = (Button) findViewById(R.id.buttonAddVoice);
		toggleTextButton = (ToggleButton) findViewById(R.id.buttonToggleText);
		addVoiceEditText = (EditText) findViewById(R.id.editTextAddVoiceNote);
		// The field starts visible; toggleTextListener later swaps it with the add-voice button
		// whenever the toggle's checked state changes.
		addVoiceEditText.setVisibility(View.VISIBLE);
		// Shows the soft keyboard while the note field has focus and hides it once focus leaves;
		// the search field below gets the same handling.
		addVoiceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				else
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			}

		});
		categoryListText = (TextView) findViewById(R.id.textViewCategoryList);
		noteListView = (ListView) findViewById(R.id.noteListViewGroup);
		starFilterButton = (ImageButton) findViewById(R.id.buttonStarFilter);
		searchEditText = (EditText) findViewById(R.id.editTextSearch);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				else
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		searchLayout = (LinearLayout) findViewById(R.id.lltSearch);
		// The search bar starts hidden and the header toggle row shown; the search menu item and
		// onBackPressed swap the two.
		searchLayout.setVisibility(View.GONE);
		headerToggleLayout = (LinearLayout) findViewById(R.id.lltHeaderToggle);
		headerToggleLayout.setVisibility(View.VISIBLE);
		microphoneButton = (ImageButton) findViewById(R.id.imageButtonSearchMicrophone);
		colorFilterBar = (ImageView) findViewById(R.id.spacerColorFilter);
		colorFilterBar.setBackgroundColor(Color.WHITE);
		addVoiceEditText.setOnEditorActionListener(editorActionListener);
		addVoiceButton.setOnClickListener(addVoiceListener);
		toggleTextButton.setOnCheckedChangeListener(toggleTextListener);
		addCategoryButton.setOnClickListener(addCategoryListener);
		categoryListText.setOnClickListener(categoryListener);
		noteListView.setOnItemClickListener(noteClickListener);
		starFilterButton.setOnClickListener(starFilterListener);
		searchEditText.addTextChangedListener(searchTextWatcher);
		microphoneButton.setOnClickListener(microphoneListener);
		noteListView.setOnItemLongClickListener(noteLongClickListener);
		// Starts the MobileCore interstitial unit that the help menu item falls back to when the
		// home interstitial isn't ready.
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH",
				MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
		loadAdmobInterstitial();
		loadFacebookInterstitial();
		facebookInterstitial.setAdListener(new AdScreenInterstitialListener(this));
		// The adapter is created once; every later load mutates `notes` and refilters instead of
		// setting a new adapter.
		noteAdapter = new NoteAdapter(MainActivity.this, notes);
		noteListView.setAdapter(noteAdapter);
		settings = getSharedPreferences("Settings", MODE_PRIVATE);
		showCategoryOnStartup = settings.getBoolean("CategoryStartUp", false);
		SharedPreferences.Editor editor = settings.edit();
		// Defaults to false, so the seeding block runs only when the flag has never been written.
		// The flag is committed before any insert, so seeding is not retried on a later start even
		// if it fails part way.
		boolean firstInstall = settings.getBoolean("FirstInstall", false);
		if (!firstInstall) {
			log("First Install");
			// The handler is created on the main thread, so the message sent at the end of this
			// block is handled only after onCreate returns; it then closes the progress dialog and
			// reloads the selected category.
			handler = new MessageHandler();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("Preparing app for first use.");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			editor.putBoolean("FirstInstall", true);
			editor.commit();
			log("Creating First Category - All Notes");
			DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("Name", "All Notes");
			values.put("NoOfNotes", 0);
			// insert returns the new row id, or -1 on failure. Only a positive id is taken as the
			// selected category and saved under SelectedCategoryId.
			long output = db.insert("Categories", null, values);
			if (output > 0) {
				log("Successfully created Category All Notes");
				selectedCategoryId = (int) output;
				editor.putInt("SelectedCategoryId", selectedCategoryId);
				editor.commit();
				log("Inserting Sample Notes");
				// For each sample note the row is inserted, the list is reloaded from the
				// database, and the category count is raised by one. With the four samples,
				// NoOfNotes ends at 4 and the title reads "All Notes(4)".
				for (String str : sampleNotes) {
					boolean inserted = insertNote(db, str, selectedCategoryId);
					if (inserted) {
						loadNotes(selectedCategoryId, false);
						toggleTextButton.setChecked(false);
						db.execSQL("UPDATE Categories SET NoOfNotes = NoOfNotes +1 WHERE _id = "
								+ selectedCategoryId);
						Log.i("AdapterNote", "Successfully Updated Previous Category");
						refreshCategoryTitle(selectedCategoryId);
					}
				}
			}
			db.close();
			handler.sendEmptyMessage(0);
		}
	}

	// Reads SelectedCategoryId from preferences, falling back to id 1, sets the title as name plus
	// count (e.g. "Work(3)") and loads that category's notes. With no matching category it shows a
	// toast but still runs the load, which then finds no rows.
	public final void loadSelectedCategory() {
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		selectedCategoryId = settings.getInt("SelectedCategoryId", 1);
		Category category = findCategory(selectedCategoryId);
		if (category != null)
			categoryListText.setText(category.name + "(" + category.noteCount + ")");
		else
			ToastUtil.show(this, "Please create category.");
		loadNotes(selectedCategoryId, false);
	}

	// Opens its own helper and database, reads the row whose _id matches, and builds a Category
	// from the first row. Returns null when no row matches; the cursor and database are closed in
	// both cases.
	private Category findCategory(int CategoryId) {
		Category category = null;
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("Categories", new String[] { "*" }, "_id =" + CategoryId,
				null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			category = new Category(CategoryId, cursor.getString(cursor
					.getColumnIndex("Name")), cursor.getInt(cursor.getColumnIndex("NoOfNotes")));
		}
		cursor.close();
		db.close();
		return category;
	}

	// Rebuilds the title from the database row rather than from `notes`, so the shown count is
	// whatever NoOfNotes holds after the caller's UPDATE.
	public final void refreshCategoryTitle(int categoryId) {
		Category category = findCategory(categoryId);
		if (category == null)
			ToastUtil.show(this, "Cateroy doesn't not created till now.");
		else
			categoryListText.setText(category.name + "(" + category.noteCount + ")");
	}

	// Runs each time the screen becomes visible, including returns from the editor, trash and
	// settings activities, so the list and title are reloaded from the database after changes made
	// there.
	@Override
	protected void onStart() {
		super.onStart();
		continuousSpeech = settings.getBoolean("CountinuousSpeech", true);
		loadSelectedCategory();
	}

	// Shows the category chooser once when the CategoryStartUp preference is on;
	// categoryDialogShown keeps later resumes from showing it again.
	@Override
	protected void onResume() {
		super.onResume();
		log("onResume");
		if ((showCategoryOnStartup) && (!categoryDialogShown)) {
			categoryDialogShown = true;
			showCategoryDialog();
		}

	}

	// Asks for the password before writing lockValue (1 locks, 0 unlocks) into the note's Locked
	// column. position indexes `notes` as it was when the long-press menu opened.
	public final void promptLockPassword(final int position, final int lockValue) {
		log("Lock Password");
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setTitle("Enter Password");
		dialog.setContentView(R.layout.password_entry_light);
		dialog.show();
		final EditText passwordEditText = (EditText) dialog.findViewById(R.id.passwordEditText);
		Button submitButton = (Button) dialog.findViewById(R.id.buttonSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("check whether saved password matched with the user entered password");
				String password = passwordEditText.getText().toString();
				SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
				String userSavedPassword = settings.getString("Password", "");
				// The entered text must equal the stored "Password" preference exactly; on a
				// mismatch nothing is written. The dialog is dismissed after either outcome.
				if (!password.equals(userSavedPassword)) {
					showMessage("Password doesn't match.");
				} else {
					DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("Locked", lockValue);
					int rows = db.update("Notes", values,
							"_id =" + notes.get(position).getNoteId(), null);
					db.close();
					if (rows > 0) {
						showMessage("Row successfully updated");
						// Mirrors the new Locked value into the record, so the menu label and the
						// locked checks in the click handlers follow it without a reload.
						notes.get(position).setLocked(lockValue == 1);
						noteAdapter.getFilter().filter("");
					} else {
						showMessage("Opertaion Failed.");
					}
				}
				dialog.dismiss();
			}
		});
		Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// Soft-deletes the note: Deleted is set to 1 and DeletionDate to now, and the row stays in the
	// table. Every load here asks for Deleted = 0, so the note no longer appears, and the
	// category's NoOfNotes is lowered by one.
	public final void moveNoteToTrash(int position) {
		log("Move To Trash");
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("Deleted", 1);
			values.put("DeletionDate", System.currentTimeMillis());
			int rows = db.update("Notes", values, "_id =" + notes.get(position).getNoteId(), null);
			if (rows > 0) {
				Log.i("AdapterNote", "Row Successfully Deleted");
				ToastUtil.show(this, "Note successfully deleted");
				// The category id is read before notes.remove, because removing the record shifts
				// every later index down by one.
				int categoryId = notes.get(position).getCategoryId();
				notes.remove(position);
				db.execSQL("UPDATE Categories SET NoOfNotes = NoOfNotes -1 WHERE _id = "
						+ categoryId);
				Log.i("AdapterNote", "Row successfully updated");
				refreshCategoryTitle(categoryId);
				noteAdapter.getFilter().filter("");
			} else {
				ToastUtil.show(this, "Operation Failed.");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.close();
	}

	// Sends the text through an ACTION_SEND chooser as plain text with a fixed subject. Null or
	// empty text only shows a toast.
	public final void shareNote(String noteText) {
		log("Share");
		if ((noteText != null) && (noteText.length() > 0)) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared via SpeechToText");
			sendIntent.putExtra(Intent.EXTRA_TEXT, noteText);
			startActivity(Intent.createChooser(sendIntent, "Share via"));
		} else {
			ToastUtil.show(this, "Empty string can not shared.");
		}
	}

	// Each button writes one code into the Filter column through setNoteColor: none 0, red 1, blue
	// 2, green 3, black 4, dark yellow 5, yellow 6. The color filter in the options menu queries
	// these same codes.
	public final void showTabColorDialog(final int position) {
		log("show dialog to selected tab color");
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setTitle("Select Color");
		dialog.setContentView(R.layout.color_tab_light);
		dialog.show();
		Button redButton = (Button) dialog.findViewById(R.id.button2Red);
		redButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter Red");
				MainActivity.this.setNoteColor(position, 1);
				dialog.dismiss();
			}

		});
		Button blueButton = (Button) dialog.findViewById(R.id.button2Blue);
		blueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter Blue");
				MainActivity.this.setNoteColor(position, 2);
				dialog.dismiss();
			}
		});
		Button darkYellowButton = (Button) dialog.findViewById(R.id.button2DarkYellow);
		darkYellowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter Yellow");
				MainActivity.this.setNoteColor(position, 5);
				dialog.dismiss();
			}
		});
		Button greenButton = (Button) dialog.findViewById(R.id.button2Green);
		greenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter Green");
				MainActivity.this.setNoteColor(position, 3);
				dialog.dismiss();
			}
		});
		Button blackButton = (Button) dialog.findViewById(R.id.button2Black);
		blackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter Black");
				MainActivity.this.setNoteColor(position, 4);
				dialog.dismiss();
			}
		});
		Button yellowButton = (Button) dialog.findViewById(R.id.button2Yellow);
		yellowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter Yellow");
				MainActivity.this.setNoteColor(position, 6);
				dialog.dismiss();
			}
		});
		Button noneButton = (Button) dialog.findViewById(R.id.button2None);
		noneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter None");
				MainActivity.this.setNoteColor(position, 0);
				dialog.dismiss();
			}

		});
		Button cancelButton = (Button) dialog.findViewById(R.id.button2Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Filter Cancel");
				dialog.dismiss();
			}
		});
	}

	// Stores the code in the Filter column, copies it into the record with setTabColor, and
	// refilters so the row is redrawn. A failed update leaves the record unchanged.
	public final void setNoteColor(int position, int selectedTabColor) {
		log("selectedTabColor = " + selectedTabColor);
		DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Filter", selectedTabColor);
		int rows = db.update("Notes", values, "_id =" + notes.get(position).getNoteId(), null);
		if (rows > 0) {
			ToastUtil.show(this, "Row successfully updated");
			notes.get(position).setTabColor(selectedTabColor);
			noteAdapter.getFilter().filter("");
		} else {
			ToastUtil.show(this, "Opertaion Failed.");
		}
		db.close();
	}

	// Clears CrossOut in the database and in the record, so the next long press offers Cross Out
	// again.
	public final void uncrossOutNote(int position) {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CrossOut", 0);
		int rows = db.update("Notes", values, "_id =" + notes.get(position).getNoteId(), null);
		if (rows > 0) {
			ToastUtil.show(this, "Row successfully updated");
			notes.get(position).setCrossedOut(false);
			log("uncrossout = " + notes.get(position).isCrossedOut());
			noteAdapter.getFilter().filter("");
		} else {
			ToastUtil.show(this, "Opertaion Failed.");
		}
		db.close();
	}

	// Sets CrossOut to 1 for the note's row, keyed by the record's note id.
	public final void crossOutNote(int position) {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CrossOut", 1);
		int rows = db.update("Notes", values, "_id =" + notes.get(position).getNoteId(), null);
		if (rows > 0) {
			ToastUtil.show(this, "Row successfully updated");
			// The CrossOut column is mirrored as the record's crossedOut flag, which the long-press
			// menu reads to choose between Cross Out and Uncross.
			notes.get(position).setCrossedOut(true);
			log("crossout = " + notes.get(position).isCrossedOut());
			noteAdapter.getFilter().filter("");
			log("get Count " + noteAdapter.getCount());
		} else {
			ToastUtil.show(this, "Opertaion Failed.");
		}
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	// Handles the options menu. Every item falls through to the superclass call, whose result is
	// what this method returns.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Dialog dialog;
		switch (item.getItemId()) {
		// Each color button tints the bar under the header and reloads the category with that
		// Filter code. The query has no Starred clause, so starred and unstarred notes are listed
		// alike. "All" passes -1 and "None" passes 0.
		case R.id.view_color_filter:
			Log.i(TAG, "Color Filter Dialog");
			dialog = new Dialog(MainActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.color_filter_light);
			dialog.show();
			Button redButton = (Button) dialog.findViewById(R.id.buttonGRed);
			redButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter Red");
					loadFilteredNotes(selectedCategoryId, 1);
					colorFilterBar.setBackgroundColor(Color.RED);
					dialog.dismiss();
				}

			});
			Button blueButton = (Button) dialog.findViewById(R.id.buttonGBlue);
			blueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter Blue");
					colorFilterBar.setBackgroundColor(Color.BLUE);
					loadFilteredNotes(selectedCategoryId, 2);
					dialog.dismiss();
				}
			});
			Button yellowButton = (Button) dialog.findViewById(R.id.buttonGYellow);
			yellowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter Yellow");

					colorFilterBar.setBackgroundColor(Color.parseColor("#B18904"));
					loadFilteredNotes(selectedCategoryId, 5);
					dialog.dismiss();
				}
			});
			Button greenButton = (Button) dialog.findViewById(R.id.buttonGGreen);
			greenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter Green");
					colorFilterBar.setBackgroundColor(Color.GREEN);
					loadFilteredNotes(selectedCategoryId, 3);
					dialog.dismiss();
				}
			});
			Button blackButton = (Button) dialog.findViewById(R.id.buttonBlack);
			blackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter Black");
					colorFilterBar.setBackgroundColor(Color.BLACK);
					loadFilteredNotes(selectedCategoryId, 4);
					dialog.dismiss();
				}
			});
			Button lightYellowButton = (Button) dialog.findViewById(R.id.buttonLightYellow);
			lightYellowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter Yellow");
					colorFilterBar.setBackgroundColor(Color.YELLOW);
					loadFilteredNotes(selectedCategoryId, 6);
					dialog.dismiss();
				}
			});
			Button noneButton = (Button) dialog.findViewById(R.id.buttonNone);
			noneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter None");
					colorFilterBar.setBackgroundColor(Color.parseColor("#D8D8D8"));
					loadFilteredNotes(selectedCategoryId, 0);
					dialog.dismiss();
				}
			});
			Button allButton = (Button) dialog.findViewById(R.id.buttonAll);
			allButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter All");
					colorFilterBar.setBackgroundColor(Color.parseColor("#D8D8D8"));
					loadFilteredNotes(selectedCategoryId, -1);
					dialog.dismiss();
				}
			});
			Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("Filter Cancel");
					dialog.dismiss();
				}
			});
			break;
		case R.id.view_search:
			// Shows the search bar in place of the header toggle row; onBackPressed reverses this.
			searchVisible = true;
			searchLayout.setVisibility(View.VISIBLE);
			headerToggleLayout.setVisibility(View.GONE);
			break;
		case R.id.view_settings:
			Intent intent = new Intent(this, ActivitySettings.class);
			startActivity(intent);
			break;
		case R.id.view_categories:
			Intent intent2 = new Intent(this, ActivityCategories.class);
			startActivity(intent2);
			break;
		case R.id.view_trash:
			Intent intent3 = new Intent(this, ActivityTrash.class);
			startActivity(intent3);
			break;
		case R.id.view_help:
			startActivity(new Intent(this, ActivityHelp.class));
			// The help item also shows an interstitial. The MobileCore one is used when the home
			// ad is not ready.
			if ((homeFullscreenAd != null) && (homeFullscreenAd.isReady())) {
				homeFullscreenAd.showInterstitialAd();
			} else {
				MobileCore.showInterstitial(MainActivity.this,
						MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK, null);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Builds the per-note action menu from menuItems. The labels for entries 0 and 3 are set from
	// the note's state before the ArrayAdapter is created, so the list shows them.
	protected AdapterView.OnItemLongClickListener noteLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int shownPosition,
				long id) {
			// The row's position is in the adapter's shown list; the helpers index notes.
			final int position = notes.indexOf(noteAdapter.filteredNotes.get(shownPosition));

			final String text = notes.get(position).getContent();
			final int noteId = notes.get(position).getNoteId();
			if (notes.get(position).isCrossedOut())
				menuItems[0] = "Uncross";
			else
				menuItems[0] = "Cross Out";
			if (notes.get(position).isLocked())
				menuItems[3] = "Unlock";
			else
				menuItems[3] = "Lock";
			final Dialog dialog = new Dialog(MainActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_list_long_click);
			dialog.show();
			TextView titleTextView = (TextView) dialog.findViewById(R.id.textViewTitle);
			// Titles longer than 15 characters are cut, e.g. a 20-character note shows its first
			// 15 characters followed by "...".
			if (text.length() > 15)
				titleTextView.setText(text.substring(0, 15) + "...");
			else
				titleTextView.setText(text);
			ListView menuItemListView = (ListView) dialog.findViewById(R.id.listViewMenuItem);

			ArrayAdapter<String> menuItemArrayAdapter = new ArrayAdapter<String>(
					MainActivity.this, android.R.layout.simple_dropdown_item_1line, menuItems);
			menuItemListView.setAdapter(menuItemArrayAdapter);
			menuItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
					// A locked note keeps the menu dialog open
					switch (which) {
					case 0:
						if (notes.get(position).isLocked()) {
							MainActivity.this.showMessage("Note Locked");
							return;
						} else if (menuItems[0].equalsIgnoreCase("Cross Out"))
							crossOutNote(position);
						else {
							uncrossOutNote(position);
						}
						break;
					case 1:
						if (notes.get(position).isLocked()) {
							MainActivity.this.showMessage("Note Locked");
							return;
						} else {
							showTabColorDialog(position);
						}
						break;
					case 2:
						if (notes.get(position).isLocked()) {
							MainActivity.this.showMessage("Note Locked");
							return;
						} else {
							shareNote(notes.get(position).getContent());
						}
						break;
					// Lock is the only item not refused for a locked note, so a locked note can
					// still be unlocked here; the label chooses whether 1 or 0 is passed.
					case 3:
						if (menuItems[3].equalsIgnoreCase("Lock"))
							promptLockPassword(position, 1);
						else {
							promptLockPassword(position, 0);
						}
						break;
					// Opens the editor for this note's id with EDIT_NOTE; onStart reloads the list
					// when the user comes back.
					case 4:
						if (notes.get(position).isLocked()) {
							MainActivity.this.showMessage("Note Locked");
							return;
						} else {
							Log.i("AdapterNote", "NoteEditListener");
							Intent intent = new Intent(MainActivity.this, ActivityNoteEditer.class);
							intent.putExtra("noteID", noteId);
							intent.putExtra("noteActionType", EDIT_NOTE);
							startActivity(intent);
						}
						break;
					case 5:
						if (notes.get(position).isLocked()) {
							MainActivity.this.showMessage("Note Locked");
							return;
						} else {
							Intent intent2 = new Intent(MainActivity.this,
									ActivityNoteFullScreen.class);
							intent2.putExtra("noteID", noteId);
							startActivity(intent2);
						}
						break;
					case 6:
						if (notes.get(position).isLocked()) {
							MainActivity.this.showMessage("Note Locked");
							return;
						} else {
							moveNoteToTrash(position);
						}
						break;
					}
					dialog.dismiss();
				}
			});
			return true;
		}
	};

	
	// Starts recognition with REQUEST_SEARCH; onActivityResult puts the first result into the
	// search field.
	View.OnClickListener microphoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.log("Micro Phone Search Listener");
			startSpeechRecognition(REQUEST_SEARCH, "Search");
		}
	};

	// Saves the typed text as a note in the selected category when the keyboard action key is
	// pressed. Nothing happens when the field is hidden or empty, and true is returned in every
	// case.
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			MainActivity.log("Editor Listener");
			String notecontent = addVoiceEditText.getText().toString();
			if ((addVoiceEditText.getVisibility() == View.GONE)
					|| (notecontent == null) || (notecontent.length() <= 0)) {
				MainActivity.log("Edit Text Add Voice Listener Visibility Gone");
			} else {
				DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				MainActivity.log("EditorListener");
				try {
					boolean inserted = insertNote(db, notecontent, selectedCategoryId);
					if (inserted) {
						showMessage("Successfully inserted.");
						loadNotes(selectedCategoryId, false);
						// Unchecking the toggle runs toggleTextListener if the state changes,
						// which clears the field and brings back the add-voice button.
						toggleTextButton.setChecked(false);
						db.execSQL("UPDATE Categories SET NoOfNotes = NoOfNotes +1 WHERE _id = "
								+ selectedCategoryId);
						Log.i("AdapterNote", "Successfully Updated Previous Category");
						refreshCategoryTitle(selectedCategoryId);
					}
					
				} catch (SQLiteException e) {
					e.printStackTrace();
					
				}
				db.close();
			}
			return true;
		}
	};

	// Each text change refilters the adapter with the current text. Only the onTextChanged step
	// filters; the other two callbacks just log.
	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence key, int start, int before, int count) {
			MainActivity.log("key = " + key);
			noteAdapter.getFilter().filter(key);
		}

		@Override
		public void beforeTextChanged(CharSequence key, int start, int count, int after) {
			MainActivity.log("key = " + key);
		}

		@Override
		public void afterTextChanged(Editable key) {
			MainActivity.log("key = " + key);
		}
	};
	// Flips the star filter, swaps the star icon to match and reloads the category with or without
	// the Starred = 1 clause.
	protected View.OnClickListener starFilterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			log("Starred Listener");

			starredOnly = !starredOnly;
			if (starredOnly)
				starFilterButton.setImageResource(R.drawable.star_on_light);
			else
				starFilterButton.setImageResource(R.drawable.star_off_light);
			loadNotes(selectedCategoryId, starredOnly);
			noteAdapter.getFilter().filter("");
		}
	};
	// Tapping a note flips its selected flag and refilters so the row is redrawn. A locked note is
	// left unchanged and only shows a message.
	protected AdapterView.OnItemClickListener noteClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int shownPosition, long id) {
			MainActivity.log("Note Click Listener");
			int position = notes.indexOf(noteAdapter.filteredNotes.get(shownPosition));
			if (!notes.get(position).isLocked()) {
				if (notes.get(position).isSelected())
					notes.get(position).setSelected(false);
				else
					notes.get(position).setSelected(true);
				noteAdapter.getFilter().filter("");
			} else {
				showMessage("Note Locked.");
			}
		}
	};
	protected View.OnClickListener categoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			log("Category Listener");
			showCategoryDialog();

		}
	};

	protected View.OnClickListener addVoiceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("MainActivity", "AddVoiceListener");
			// In continuous mode a new note is written in the editor activity with noteActionType
			// NEW_NOTE. Otherwise a single recognition result is saved directly (REQUEST_CREATE_NOTE).
			if (continuousSpeech) {
				Intent intent = new Intent(MainActivity.this, ActivityNoteEditer.class);
				intent.putExtra("noteActionType", NEW_NOTE);
				intent.putExtra("categoryID", selectedCategoryId);
				startActivity(intent);

			} else {
				startSpeechRecognition(REQUEST_CREATE_NOTE, "Create Note.");
			}
		}
	};

	// Clears the field on every change. Checked shows the text field and hides the add-voice
	// button; unchecked does the reverse.
	protected CompoundButton.OnCheckedChangeListener toggleTextListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			log("Toggled Listener");
			addVoiceEditText.setText("");
			if (isChecked) {
				addVoiceEditText.setVisibility(View.VISIBLE);
				addVoiceButton.setVisibility(View.GONE);
			} else {
				addVoiceEditText.setVisibility(View.GONE);
				addVoiceButton.setVisibility(View.VISIBLE);
			}
		}
	};
	// Opens a dialog that inserts a new category with NoOfNotes 0. The selected category and the
	// title are left as they are.
	protected View.OnClickListener addCategoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			log("Add Category");
			final Dialog categoryDialog = new Dialog(MainActivity.this);
			categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			categoryDialog.setContentView(R.layout.add_category_light);
			categoryDialog.show();
			Button submitButton = (Button) categoryDialog.findViewById(R.id.buttonCategorySubmit);
			Button cancelButton = (Button) categoryDialog.findViewById(R.id.buttonCategoryCancel);
			ImageButton speechToTextButton = (ImageButton) categoryDialog
					.findViewById(R.id.buttonSpeechAppend);
			final EditText categoryEditText = (EditText) categoryDialog
					.findViewById(R.id.addCategoryEditText);
			// Kept in a field so that onActivityResult can place a REQUEST_ADD_CATEGORY speech
			// result in this dialog's field; the user still has to press submit.
			addCategoryEditText = categoryEditText;
			// Hides the dialog's microphone button when no activity handles the speech recognition
			// intent.
			hideMicIfUnavailable(speechToTextButton);
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContentValues values = new ContentValues();
					text = categoryEditText.getText().toString();
					values.put("Name", text);
					values.put("NoOfNotes", 0);
					DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					long output = db.insert("Categories", null, values);
					if (output > 0L) {
						showMessage("Category successfully created.");
					} else {
						showMessage("Operation failed");
					}
					db.close();
					categoryDialog.dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					text = null;
					categoryDialog.dismiss();
				}
			});
			speechToTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSpeechRecognition(REQUEST_ADD_CATEGORY, "Add Category");
				}
			});
		}
	};

	// Lists every category sorted by name. Picking one saves its id as SelectedCategoryId, updates
	// the title and reloads that category's notes with the current star filter.
	public final void showCategoryDialog() {
		Log.i("MainActivity", "Show Category Dialog");
		final Dialog categoryDialog = new Dialog(MainActivity.this);
		categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		categoryDialog.setContentView(R.layout.dialog_category_list);
		categoryDialog.show();

		final List<Category> categories = new ArrayList<Category>();
		final ListView categoryListview = (ListView) 
				categoryDialog.findViewById(R.id.listViewDialogCategories);
		categoryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

				SharedPreferences settings = MainActivity.this.getSharedPreferences("Settings",
						MainActivity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// which is the tapped row; categories is filled below in the same Name ASC order
				// the adapter shows, so the row and list index match.
				int categoryId = categories.get(which).categoryId;
				MainActivity.this.selectedCategoryId = categoryId;
				log("categoryId = " + categoryId);
				editor.putInt("SelectedCategoryId", categoryId);
				editor.commit();
				MainActivity.this.refreshCategoryTitle(categoryId);
				MainActivity.this.loadNotes(categoryId, MainActivity.this.starredOnly);
				categoryDialog.dismiss();
			}
		});

		DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor categoryCursor = db.query("Categories", new String[] { "*" }, null, null, null,
				null, "Name ASC");
		if ((categoryCursor != null) && (categoryCursor.getCount() > 0))
			while (categoryCursor.moveToNext()) {
				Category category = new Category(categoryCursor.getInt(categoryCursor
						.getColumnIndex("_id")), categoryCursor.getString(categoryCursor
						.getColumnIndex("Name")), categoryCursor.getInt(categoryCursor
						.getColumnIndex("NoOfNotes")));
				categories.add(category);
			}
		categoryCursor.close();
		db.close();
		CategoryAdapter categoryAdapter = new CategoryAdapter(this, categories);
		categoryListview.setAdapter(categoryAdapter);
	}

	// Replaces `notes` with the category's non-deleted notes matching a tab color code, then
	// refilters the adapter.
	public final void loadFilteredNotes(int categoryId, int filter) {
		Log.i("MainActivity", "filter existing list");
		notes.clear();
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor noteCursor = null;
		// A filter of -1 (All) adds no Filter clause, so every non-deleted note of the category is
		// loaded, whatever its tab color. Any other value keeps only notes whose Filter column
		// equals it, e.g. 2 keeps the notes given the Blue tab and 0 those with no tab color.
		if (filter < 0) {
			noteCursor = db.query("Notes", new String[] { "*" }, "CategoryID =" + categoryId
					+ " AND Deleted = 0", null, null, null, null);
		} else {
			noteCursor = db.query("Notes", new String[] { "*" }, "CategoryID =" + categoryId
					+ " AND Filter =" + filter + " AND Deleted = 0", null, null, null, null);
		}
		if ((noteCursor != null) && (noteCursor.getCount() > 0)) {
			while (noteCursor.moveToNext()) {
				// The date columns are read as strings and parsed with Long.parseLong. The
				// Deleted, CrossOut and Locked ints become booleans by testing for non-zero.
				NoteRecord noteRecord = new NoteRecord(noteCursor.getInt(noteCursor
						.getColumnIndex("_id")), noteCursor.getString(noteCursor
						.getColumnIndex("Content")), Long.parseLong(noteCursor
						.getString(noteCursor.getColumnIndex("DateCreated"))), Long
						.parseLong(noteCursor.getString(noteCursor.getColumnIndex("DateUpdated"))),
						Long.parseLong(noteCursor.getString(noteCursor
								.getColumnIndex("DeletionDate"))), noteCursor.getInt(noteCursor
								.getColumnIndex("CategoryID")), noteCursor.getInt(noteCursor
								.getColumnIndex("Filter")), noteCursor.getInt(noteCursor
								.getColumnIndex("Starred")), noteCursor.getInt(noteCursor
								.getColumnIndex("Deleted")) != 0, noteCursor.getInt(noteCursor
								.getColumnIndex("CrossOut")) != 0, noteCursor.getInt(noteCursor
								.getColumnIndex("Locked")) != 0);

				notes.add(noteRecord);
			}
		}
		noteCursor.close();
		noteAdapter.getFilter().filter("");
		db.close();
	}

	// Replaces `notes` with the category's non-deleted notes, keeping only starred ones when
	// starredOnly is true, and refilters the adapter afterwards.
	public final void loadNotes(int categoryId, boolean starredOnly) {
		Log.i("MainActivity", "show List");
		notes.clear();
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor noteCursor = null;
		if (starredOnly) {
			noteCursor = db.query("Notes", new String[] { "*" }, "CategoryID =" + categoryId
					+ " AND Starred =1 AND Deleted = 0", null, null, null, null);
		} else {
			noteCursor = db.query("Notes", new String[] { "*" }, "CategoryID =" + categoryId
					+ " AND Deleted = 0", null, null, null, null);
		}
		if ((noteCursor != null) && (noteCursor.getCount() > 0)) {
			while (noteCursor.moveToNext()) {
				NoteRecord noteRecord = new NoteRecord(noteCursor.getInt(noteCursor
						.getColumnIndex("_id")), noteCursor.getString(noteCursor
						.getColumnIndex("Content")), Long.parseLong(noteCursor
						.getString(noteCursor.getColumnIndex("DateCreated"))), Long
						.parseLong(noteCursor.getString(noteCursor.getColumnIndex("DateUpdated"))),
						Long.parseLong(noteCursor.getString(noteCursor
								.getColumnIndex("DeletionDate"))), noteCursor.getInt(noteCursor
								.getColumnIndex("CategoryID")), noteCursor.getInt(noteCursor
								.getColumnIndex("Filter")), noteCursor.getInt(noteCursor
								.getColumnIndex("Starred")), noteCursor.getInt(noteCursor
								.getColumnIndex("Deleted")) != 0, noteCursor.getInt(noteCursor
								.getColumnIndex("CrossOut")) != 0, noteCursor.getInt(noteCursor
								.getColumnIndex("Locked")) != 0);

				notes.add(noteRecord);
			}
		}
		noteCursor.close();
		noteAdapter.getFilter().filter(null);
		db.close();
	}

	// The request code decides which branch of onActivityResult handles the result: category
	// name, search or new note.
	public final void startSpeechRecognition(int requestCode, String title) {
		// With EXTRA_MAX_RESULTS set to 1, callers read only the first result. The second
		// EXTRA_LANGUAGE_MODEL put replaces the first in the extras, so the web-search model is
		// what gets sent. The language is fixed to en_US.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, title);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
		startActivityForResult(intent, requestCode);
	}

	// Asks the package manager for activities that handle the recognize-speech intent and hides
	// the button when the list is empty, since there would be nothing to start.
	public final void hideMicIfUnavailable(ImageButton button) {
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
		if (infoList.size() == 0)
			button.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed recognition leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			SQLiteDatabase db;
			switch (requestCode) {
			case REQUEST_ADD_CATEGORY:
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				text = matches.get(0);
				addCategoryEditText.setText(text);
				break;
			// Setting the field's text also fires searchTextWatcher; the cursor is moved to the
			// end of the recognized text.
			case REQUEST_SEARCH:
				ArrayList<String> searchMatches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				text = searchMatches.get(0);
				searchEditText.setText(text);
				searchEditText.setSelection(searchEditText.getText().length());
				noteAdapter.getFilter().filter(text);
				break;
			// Saves the first recognition result as a note in the selected category, then follows
			// the same steps as the typed path: reload, uncheck the toggle, raise NoOfNotes and
			// refresh the title.
			case REQUEST_CREATE_NOTE:
				ArrayList<String> createMatches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
				db = dbHelper.getWritableDatabase();
				boolean inserted = insertNote(db, createMatches.get(0), selectedCategoryId);
				if (inserted) {
					ToastUtil.show(this, "Successfully inserted.");
					loadNotes(selectedCategoryId, false);
					toggleTextButton.setChecked(false);
					db.execSQL("UPDATE Categories SET NoOfNotes = NoOfNotes +1 WHERE _id = "
							+ selectedCategoryId);
					Log.i("AdapterNote", "Successfully Updated Previous Category");
					refreshCategoryTitle(selectedCategoryId);
				}
				if (db != null) {
					db.close();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Inserts a note with every flag and the Filter code at 0 and all three timestamps set to now.
	// On success it appends a matching NoteRecord, carrying the returned row id, to `notes` and
	// refilters. It does not touch Categories; each caller raises NoOfNotes itself. Returns
	// whether a positive row id came back.
	public final boolean insertNote(SQLiteDatabase db, String notecontent, long selectedCategoryId) {
		ContentValues values = new ContentValues();
		values.put("Content", notecontent);
		values.put("CategoryID", selectedCategoryId);
		values.put("DateCreated", System.currentTimeMillis());
		values.put("DateUpdated", System.currentTimeMillis());
		values.put("DeletionDate", System.currentTimeMillis());
		values.put("Filter", 0);
		values.put("Starred", 0);
		values.put("Deleted", 0);
		values.put("CrossOut", 0);
		values.put("Locked", 0);
		long result = db.insert("Notes", null, values);
		boolean inserted = result > 0L;
		if (inserted) {
			Log.i("MainActivity", "note successfully inserted ");
			notes.add(new NoteRecord((int) result, notecontent, System.currentTimeMillis(),
					System.currentTimeMillis(), System.currentTimeMillis(),
					(int) selectedCategoryId, 0, 0, false, false, false));
			noteAdapter.getFilter().filter("");
		} else {
			Log.i("MainActivity", "failed to add note");
		}
		return inserted;
	}

	// Closes an open search bar first and restores the header toggle row; otherwise finishes the
	// activity.
	@Override
	public void onBackPressed() {
		if (searchVisible) {
			searchVisible = false;
			headerToggleLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	// Handles the single message sent at the end of first-run seeding: it dismisses the progress
	// dialog and reloads the selected category and its notes.
	final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			loadSelectedCategory();
		}
	}
}
