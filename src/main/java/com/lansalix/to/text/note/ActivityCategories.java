/*
 * Lists the note categories stored in the Categories table of a SQLite database, and lets the user
 * add, rename, delete and share them, or move notes from one category to another. onResume calls
 * loadCategories, which rebuilds the shared categories list and a new adapter over it. Edits write
 * to the database and then either reload the list or patch it in place. Adding uses a dialog whose
 * field can also be filled by speech, while renaming works only by speech. startSpeechRecognition
 * launches the recognizer, and onActivityResult handles the result by request code, relying on
 * categoryEditText or renamePosition having been set before the recognizer returns.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityCategories extends Activity {
	ListView categoryList;
	TextView categoryCountLabel;
	ImageButton addCategoryButton;
	/**
	 * Request codes given to startSpeechRecognition and matched in onActivityResult; the two
	 * values must stay distinct so each result reaches the right branch.
	 */
	public static final int RQ_ADD=101;
	public static final int RQ_RENAME=111;
	/**
	 * Holds the last name typed or recognized; Submit sets it from the field, Cancel clears it,
	 * and every speech result overwrites it.
	 */
	String categoryName;
	CategoryAdapter categoryAdapter;
	/**
	 * Category rows in the order they were loaded, shared with the list adapter; click positions
	 * and renamePosition index into this list, so it must not be rebuilt or reordered between a
	 * click and its handler.
	 */
	List<Category>categories=new ArrayList<Category>();
	Context context=this;
	EditText categoryEditText;
	/**
	 * Index into categories of the category being renamed, with -1 meaning none; being static, it
	 * is shared by all instances of this activity.
	 */
	static int renamePosition=-1;
    protected OnItemClickListener itemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			showCategoryOptions(position);
		}
	};
	/**
	 * Returning true consumes the long press, so the row does not also receive a click afterwards.
	 */
	protected OnItemLongClickListener itemLongClickListener=new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int position, long arg3){
			showCategoryOptions(position);
			return true;
		}
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_categories_light);
		categoryList=(ListView)findViewById(R.id.listViewCategories);
		categoryCountLabel=(TextView)findViewById(R.id.textCategoriesWelcome);
		addCategoryButton=(ImageButton)findViewById(R.id.buttonAddCategoryManage);
		addCategoryButton.setOnClickListener(addCategoryClickListener);
		// Plain taps get the empty listener, so the options dialog opens only on a long press.
		categoryList.setOnItemClickListener(noOpItemClickListener);
		categoryList.setOnItemLongClickListener(itemLongClickListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, including the return from the recognizer, refreshes names and
		// note counts written elsewhere.
		loadCategories();
	}
	/**
	 * Reads every Categories row sorted by Name into categories, puts a new adapter on the list,
	 * and sets the header to the number of rows read; an empty table gives an empty list and the
	 * header Categories(0).
	 */
	public final void loadCategories(){
		categories.clear();
		DatabaseHelper databaseHelper=new DatabaseHelper(context);
		SQLiteDatabase database=databaseHelper.getReadableDatabase();
		Cursor	cursor = database.query(
				"Categories",
				new String[] { "*" },
				null,
				null,
				null,
				null,
				"Name ASC");
		if (cursor.getCount() > 0) {
			short noNotes = 0;
			while (cursor.moveToNext()) {
				noNotes = cursor
						.getShort(cursor
								.getColumnIndex("NoOfNotes"));
				categories.add(new Category(cursor.getInt(cursor
						.getColumnIndex("_id")),
						cursor.getString(cursor
								.getColumnIndex("Name")),
						noNotes));
			}
		
		}
		database.close();
		// A fresh adapter is created on each load, and the field is replaced, so later
		// notifyDataSetChanged calls act on the adapter currently shown.
		categoryAdapter=new CategoryAdapter(context, categories);
		categoryList.setAdapter(categoryAdapter);
		categoryAdapter.notifyDataSetChanged();
		categoryCountLabel.setText("Categories(" + cursor.getCount()+ ")");
		cursor.close();
	}
	protected OnItemClickListener noOpItemClickListener=new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}
	};
	/**
	 * Opens the add dialog; nothing is written until Submit, and a new category always starts with
	 * NoOfNotes 0.
	 */
	protected OnClickListener addCategoryClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Button submitButton;
			Button cancelButton;
			Log.i("ActivityCategories","Add Category");
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.add_category_light);
			dialog.show();
			submitButton=(Button)dialog.findViewById(R.id.buttonCategorySubmit);
			cancelButton=(Button)dialog.findViewById(R.id.buttonCategoryCancel);
            ImageButton speech=(ImageButton)dialog.findViewById(R.id.buttonSpeechAppend);
            final EditText editText=(EditText)dialog.findViewById(R.id.addCategoryEditText);
            hideSpeechButtonIfUnavailable(speech);
            // Kept so that onActivityResult can put recognized text into this dialog's field for
            // RQ_ADD; the user must still press Submit to save it.
            categoryEditText=editText;
			submitButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ContentValues contentValues=new ContentValues();
					categoryName=editText.getText().toString();
					contentValues.put("Name",categoryName);
					contentValues.put("NoOfNotes",0);
					DatabaseHelper databaseHelper=new DatabaseHelper(context);
					SQLiteDatabase database=databaseHelper.getWritableDatabase();
					// insert returns the new row id, or -1 if it fails. On success the row is
					// appended to the end of the list instead of being re-sorted, so adding Alpha
					// to [Home, Travel] shows [Home, Travel, Alpha] and Categories(3) until the
					// next reload puts Alpha first.
					long insertResult=database.insert("Categories", null, contentValues);
					if(insertResult>0){
						categories.add(new Category((int)insertResult, categoryName, 0));
						categoryAdapter.notifyDataSetChanged();
						categoryCountLabel.setText("Categories("+categoryAdapter.getCount()+")");
						ToastUtil.show(context, "Category successfully created.");
					}
					else{
						ToastUtil.show(context, "Operation Failed.");
					}
					database.close();
					dialog.dismiss();
				}
			});
			cancelButton.setOnClickListener (new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					categoryName=null;
					dialog.dismiss();
				}
			});
			speech.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startSpeechRecognition(RQ_ADD, "Add Category");
				}
			});
		}
	};
	/**
	 * Builds the options dialog for the row at position, capturing its name and index in final
	 * locals for the handlers. Move and Share are hidden when the cached noteCount is zero or
	 * less, Rename is hidden when no recognizer is installed, and Delete always shows.
	 */
	public final void showCategoryOptions(int position){
		final int inPosition=position;
		final String name=categories.get(position).name;
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_category_modification);
		dialog.show();
		TextView nameLabel=(TextView)dialog.findViewById(R.id.textViewCategoryName);
		nameLabel.setText(name);
		TextView rename=(TextView)dialog.findViewById(R.id.textViewRename);
		hideSpeechButtonIfUnavailable(rename);
		rename.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("ActivityCategory",name);
				// renamePosition is set after the recognizer is launched; the result comes later
				// through onActivityResult on the main thread, so the index is already in place
				// when it is read.
				startSpeechRecognition(ActivityCategories.RQ_RENAME, "Rename Category");
				renamePosition=inPosition;
				dialog.dismiss();
			}
		});
		TextView move=(TextView)dialog.findViewById(R.id.textViewMoveNotes);
		if(categories.get(position).noteCount<=0){
			move.setVisibility(View.GONE);
		}
		move.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("ActivityCategory",name);
				showMoveNotesDialog(inPosition);
				dialog.dismiss();
			}
		});
		TextView share=(TextView)dialog.findViewById(R.id.textViewShareNotes);
		if(categories.get(position).noteCount<=0){
			share.setVisibility(View.GONE);
		}
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("ActivityCategory",name);
			     StringBuilder sb=new StringBuilder();
			     DatabaseHelper databaseHelper=new DatabaseHelper(context);
			     SQLiteDatabase database=databaseHelper.getReadableDatabase();
	    	     // Joins the Content of each note in the category, each followed by a blank line;
	    	     // notes a and b give "a\n\nb\n\n". Nothing is shared when the query returns no
	    	     // rows.
	    	     Cursor cursor=database.query("Notes", new String[]{"*"}, "CategoryID ="+categories.get(inPosition).categoryId, null, null, null,null);
		    	 if(cursor.getCount()>0){
		    		 while(cursor.moveToNext()){
		    			 sb.append(cursor.getString(cursor.getColumnIndex("Content")));
		    			 sb.append("\n\n");
		    		 }
		    		 shareText(sb.toString());
		    	 }
		    	 cursor.close();
           	    database.close();
				dialog.dismiss();
			}
		});
		TextView delete=(TextView)dialog.findViewById(R.id.textViewDelete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("ActivityCategory",name);
				DatabaseHelper databaseHelper=new DatabaseHelper(context);
				SQLiteDatabase database=databaseHelper.getWritableDatabase();
				long categoryId=categories.get(inPosition).categoryId;
				ContentValues contentValues=new ContentValues(); 
				contentValues.put("Deleted", 1);
				// Mark the category's notes as deleted; an empty category has none to mark
				database.update("Notes", contentValues, "CategoryID ="+categoryId, null);
				// The category row is removed only after its notes are flagged; on success the
				// list is reloaded from the database, not patched.
				int deleteResult=database.delete("Categories", "_id ="+categoryId, null);
			 if(deleteResult>0){
				 loadCategories();
				 ToastUtil.show(context, "Successfully Deleted");
			}
			else{
				ToastUtil.show(context, "Operation Failed.");
			}
			database.close();
			dialog.dismiss();
			}
		});
	}
	/**
	 * Shows every category, the source included, and moves all notes of the category at inPosition
	 * to whichever row is tapped.
	 */
	public final void showMoveNotesDialog(final int inPosition){
		final Dialog dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_category_list);
		dialog.show();
		final List<Category>dialogCategories=new ArrayList<Category>();
		ListView listView=(ListView)dialog.findViewById(R.id.listViewDialogCategories);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			  // Tapping the source itself leaves its count unchanged: with 5 notes, 5 rows update,
			  // its count is set to 0 and then raised by 5. Moving 3 notes into a category holding
			  // 2 leaves the counts at 0 and 5.
			  long sourceCategoryId=categories.get(inPosition).categoryId;
			  long targetCategoryId=dialogCategories.get(position).categoryId;
			  DatabaseHelper databaseHelper=new DatabaseHelper(context);
			  SQLiteDatabase database=databaseHelper.getWritableDatabase();
			  ContentValues contentValues=new ContentValues();
			  contentValues.put("CategoryID", targetCategoryId);
			  // updateCount is the number of note rows moved, and the category counts are changed
			  // only when at least one row moved.
			  int updateCount=database.update("Notes", contentValues, "CategoryID ="+sourceCategoryId, null);
			  if(updateCount>0){
				  contentValues.clear();
				  contentValues.put("NoOfNotes", 0);
				  database.update("Categories", contentValues, "_id ="+sourceCategoryId, null);
				  contentValues.clear();
				  contentValues.put("NoOfNotes", "");
				  // The increment runs in SQL so that it adds to the stored count; if it throws,
				  // the error is only logged, leaving the notes moved and the target count
				  // unchanged.
				  String updateSQL="UPDATE Categories SET NoOfNotes =NoOfNotes+"+updateCount+" WHERE _id ="+targetCategoryId;
				  Log.i("ActivityCategory","updateSQL "+updateSQL);
				  try{
					  database.execSQL(updateSQL);
				  }catch(SQLiteException e){
					  e.printStackTrace();
				  }
				   loadCategories();
				   ToastUtil.show(context, "Successfully updated");
			  }
			  database.close();
			  dialog.dismiss();
			}
		});
		// The list is filled after the listener is attached, which is fine because taps can only
		// arrive once the adapter is set.
		DatabaseHelper databaseHelper=new DatabaseHelper(context);
		SQLiteDatabase database=databaseHelper.getWritableDatabase();
		Cursor cursor=database.query("Categories", new String[]{"*"},null,null,null,null,"Name ASC");
		Category category;
		if(cursor!=null && cursor.getCount()>0){
			while(cursor.moveToNext()){
				category=new Category(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("Name")), cursor.getInt(cursor.getColumnIndex("NoOfNotes")));
			    dialogCategories.add(category);
			}
		}
		cursor.close();
		CategoryAdapter categoryAdapter=new CategoryAdapter(context, dialogCategories);
		listView.setAdapter(categoryAdapter);
		database.close();
	}
	/**
	 * Offers text to any app that handles ACTION_SEND through a chooser; null or empty text only
	 * produces a toast.
	 */
	public final void shareText(String text){
		if(text!=null && text.length()>0){
			Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shared via SpeechToText");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,text);
			startActivity(Intent.createChooser(shareIntent, "Share via"));
		}
		else{
			ToastUtil.show(context, "Empty string can not shared.");
		}
	}
	/**
	 * Applied both to the microphone button of the add dialog and to the Rename entry, because
	 * renaming takes its new name only from speech.
	 */
	public final void hideSpeechButtonIfUnavailable(View button) {

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// With no activity able to handle ACTION_RECOGNIZE_SPEECH, starting one would throw
		// ActivityNotFoundException, so the microphone button (or Rename) is hidden.
		if (activities.size() == 0) {
			button.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed recognition returns another resultCode, and nothing changes. Only
		// the first entry of EXTRA_RESULTS is used, since at most one is requested.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case RQ_ADD:{
				ArrayList<String>speechResult;
				speechResult=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				categoryName=speechResult.get(0);
				categoryEditText.setText(categoryName);
				break;		}
			case RQ_RENAME:{
				ArrayList<String>speechResult;
				speechResult=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				categoryName=speechResult.get(0);
				// Skipped when no rename is pending. Otherwise the row is updated by id, the
				// in-memory name is patched, and the list is then reloaded, which re-sorts it
				// under the new name.
				if(renamePosition>=0){
					long categoryId= categories.get(renamePosition).categoryId;
					ContentValues contentValues=new ContentValues();
					contentValues.put("Name", categoryName);
					DatabaseHelper databaseHelper=new DatabaseHelper(context);
					SQLiteDatabase database=databaseHelper.getWritableDatabase();
					int updateCount=database.update("Categories", contentValues, "_id ="+categoryId, null);
					if(updateCount>0){
						categories.get(renamePosition).name=categoryName;
						categoryAdapter.notifyDataSetChanged();
						ToastUtil.show(context, "Successfully updated");
					}
					database.close();
					loadCategories();
				}
				
				break;
			}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Launches the system recognizer for a single result; its answer returns to onActivityResult
	 * tagged with requestCode.
	 */
	public final void startSpeechRecognition(int requestCode, String prompt) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// The Java package name of this class is sent as the calling package.
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass()
				.getPackage().getName());

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

		// Replaces the language model set above and limits recognition to US English
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");

		startActivityForResult(intent, requestCode);
	}
}
