/*
 * SQLite schema for the notes database: column name constants used by the adapters, and the create
 * statements for a Notes table and a Categories table. The platform helper calls onCreate when the
 * database file is first made and onUpgrade when the stored version is below DB_VERSION. Upgrading
 * drops both tables and rebuilds them empty, so every stored note and category is lost. Notes link
 * to categories only through the CategoryID integer, with no foreign key, and Categories keeps its
 * own NoOfNotes counter, which NoteAdapter adjusts by hand when a note is deleted or moved.
 */
package com.lansalix.to.text.note;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper
{
	/////////////////////////
	//Database Name
	/////////////////////////
	public static final String DB_NAME = "SpeechNote";
	
	///////////////////////////////////
	//Database version
	///////////////////////////////////
	public static final int DB_VERSION = 4;

	///////////////////////////////////
	//Table Categories 
	///////////////////////////////////
	public static final String TABLE_CATEGORY = "Categories";
	/**
	 * _ID is the primary key name in both tables; NoteAdapter builds WHERE clauses from it with
	 * the id appended as text.
	 */
	public static final String _ID = "_id";
	public static final String CATEGORY_NAME = "Name";
	public static final String CATEGORY_NO_OF_NOTES = "NoOfNotes";

	///////////////////////////////////
	//Table Notes 
	///////////////////////////////////
	public static final String TABLE_NOTES = "Notes";
	public static final String NOTES_CONTENT = "Content";
	public static final String NOTES_DATE_CREATED = "DateCreated";
	public static final String NOTES_DATE_UPDATED = "DateUpdated";
	public static final String NOTES_STARRED = "Starred";
	public static final String NOTES_DELETED = "Deleted";
	public static final String NOTES_DELETION_DATE = "DeletionDate";
	public static final String NOTES_FILTER = "Filter";
	public static final String NOTES_CROSS_OUT = "CrossOut";
	public static final String NOTES_LOCKED = "Locked";
	public static final String NOTES_CATEGORY_ID = "CategoryID";

	///////////////////////////////////
	//Create Sql Statements 
	///////////////////////////////////
	private String createNotesSql = "CREATE TABLE "+TABLE_NOTES+"("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ NOTES_CONTENT + " TEXT NOT NULL, "
			+ NOTES_DATE_CREATED + " TEXT NOT NULL, "
			+ NOTES_DATE_UPDATED + " TEXT NOT NULL, "
			+ NOTES_STARRED + " INTEGER NOT NULL, "
			+ NOTES_DELETED + " INTEGER NOT NULL, "
			+ NOTES_DELETION_DATE + " TEXT NOT NULL, "
			+ NOTES_FILTER + " INTEGER NOT NULL, "
			+ NOTES_CROSS_OUT + " INTEGER NOT NULL, "
			+ NOTES_LOCKED + " INTEGER NOT NULL, "
			+ NOTES_CATEGORY_ID + " INTEGER NOT NULL)";
	
	/**
	 * Category names are UNIQUE, so inserting a second category with an existing name fails in the
	 * database.
	 */
	private String createCategoriesSql = "CREATE TABLE "+TABLE_CATEGORY+"("+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CATEGORY_NAME + " TEXT NOT NULL UNIQUE, "+ CATEGORY_NO_OF_NOTES +" INTEGER NOT NULL )";
	
	///////////////////////////////////
	//Constructor
	///////////////////////////////////
	public DatabaseHelper(Context context) 
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		Log.i("createTableNotes", createNotesSql);
		Log.i("createTableCategory", createCategoriesSql);
		db.execSQL(createNotesSql);
		db.execSQL(createCategoriesSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("drop table if exists "+TABLE_NOTES);
		db.execSQL("drop table if exists "+TABLE_CATEGORY);
		// recreate the dropped tables
		onCreate(db);
	}
}
