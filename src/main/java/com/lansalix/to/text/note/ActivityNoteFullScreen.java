/*
 * Shows one note full screen by reading the row whose _id matches the noteID extra and putting its
 * Content into the note text view. The other views are only looked up; the date, category, star,
 * delete and edit views are not filled or wired here. If no row matches, the text view keeps its
 * layout default.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityNoteFullScreen extends Activity{

	int noteId;
	TextView noteTextView, dateUpdatedCollapsedView, dateUpdatedView, dateCreatedView, categoryView ;
	ImageView leftStripView, expandView, lockedView;
	ImageButton starButton, deleteButton, editButton;
	String noteContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_view_light);
		
		noteId = getIntent().getExtras().getInt("noteID");
		
		noteTextView = (TextView) findViewById(R.id.textNote);
		dateUpdatedCollapsedView = (TextView) findViewById(R.id.dateUpdatedCollapsed);
		dateUpdatedView = (TextView) findViewById(R.id.textViewDateUpdated);
		categoryView = (TextView) findViewById(R.id.textViewEditCategory);
		dateCreatedView = (TextView) findViewById(R.id.textViewDateCreated);
		expandView = (ImageView) findViewById(R.id.imageViewExpand);
		leftStripView = (ImageView) findViewById(R.id.imageViewLeftStrip);
		lockedView  = (ImageView) findViewById(R.id.imageVoewLocked);
		starButton = (ImageButton) findViewById(R.id.buttonStar);
		deleteButton = (ImageButton) findViewById(R.id.buttonDelete);
		editButton = (ImageButton) findViewById(R.id.buttonEdit);
		
		DatabaseHelper dh = new DatabaseHelper(this);
		SQLiteDatabase db = dh.getReadableDatabase();
		// All columns are selected, but only Content is read.
		Cursor c = db.query("Notes", new String[]{"*"}, "_id ="+noteId, null, null, null, null);
		
		if (c.getCount() > 0) {
				c.moveToFirst();
				noteContent = c.getString(c.getColumnIndex("Content"));
				noteTextView.setText(noteContent);
		}
		c.close();
		db.close();
	}

}
