/*
 * Lists the notes flagged Deleted = 1 in the Notes table and lets the user restore them or erase
 * them for good. onCreate copies the trashed rows into trashedNotes once, and TrashAdapter renders
 * that list. Each successful restore or delete removes the matching entry and calls
 * notifyDataSetChanged, so the list follows the table without a new query. Restoring in place
 * needs the note's category to still exist in Categories; when it does not, restoreToCategory lets
 * the user pick another category. Emptying the trash deletes all flagged rows, then TrashHandler
 * closes the progress dialog and the screen.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityTrash extends Activity {
	
	TextView    welcomeText;
	ListView    trashList;
	ImageButton emptyButton;
	ProgressDialog progressDialog;
	TrashAdapter adapter;
	
	/**
	 * Created along with the activity on the main thread, so its messages are handled on that
	 * thread's looper.
	 */
	TrashHandler handler = new TrashHandler();
	
	/**
	 * In-memory copy of the trashed rows. List positions, adapter positions and the indexes the
	 * dialogs use below all refer to this list.
	 */
	List<TrashNote> trashedNotes = new ArrayList<TrashNote>();
	
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_trash_light);
		
		welcomeText = (TextView)   findViewById(R.id.textTrashWelcome);
		
		trashList   = (ListView)   findViewById(R.id.listViewTrash);
		
		emptyButton = (ImageButton) findViewById(R.id.buttonTrashEmpty);
		emptyButton.setOnClickListener(emptyTrashListener);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		DatabaseHelper 	   dbHelper = new DatabaseHelper(this);
		SQLiteDatabase 	   database = dbHelper.getReadableDatabase();
		
		String[] from = {"_id", "Content", "CategoryID"};
		// Only rows soft-deleted with Deleted set to 1 count as trash.
		String WHERE  = "Deleted = "+1;
		Cursor cursor = database.query("Notes", from, WHERE, null, null, null, null);
		// The cursor starts before the first row, so moveToNext both advances and ends the loop
		// when the rows run out; an empty result skips the loop.
		if (cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				long   id 	    = cursor.getLong(cursor.getColumnIndex("_id"));
				long categoryId = cursor.getLong(cursor.getColumnIndex("CategoryID"));
				String content  = cursor.getString(cursor.getColumnIndex("Content"));
				
			    trashedNotes.add(new TrashNote(id, categoryId, content));
			}
		}
		cursor.close();
		
		// Rows are fully copied into TrashNote objects first, so the list stays usable after the
		// cursor and database are closed.
		database.close();
		
		adapter = new TrashAdapter();
		trashList.setAdapter(adapter);
		
		trashList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				// position and these values are captured as finals for the dialog handlers. Each
				// handler acts on this one note and then dismisses the dialog.
				final String content = trashedNotes.get(position).content;
				final long   noteId  = trashedNotes.get(position).id;
				
				final Dialog dialog = new Dialog(ActivityTrash.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_restore_note);
				dialog.show();
				
				TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
				String   title         = content;
				// Titles over 30 characters are cut: a 45-character note shows its first 30
				// characters plus "...", 33 in all, while 30 or fewer show whole.
				if (title.length() > 30) {
					title = title.substring(0, 30) + "...";
				}
				textViewTitle.setText(title);
				
				TextView textViewRestore = (TextView) dialog.findViewById(R.id.textViewRestore);
				textViewRestore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("Trash", "Restore Note");
						
						DatabaseHelper dbHelper = new DatabaseHelper(ActivityTrash.this);
						SQLiteDatabase database = dbHelper.getWritableDatabase();
						
						// The note still holds the id of its old category, so restoring in place
						// works only if that row is still in Categories.
						long categoryId = trashedNotes.get(position).categoryId;
						
						String[] from  = {"*"};
						String   WHERE = "_id ="+categoryId;
						Cursor categoryCursor = database.query("Categories", from, WHERE, null, null, null, null);
						
						if (categoryCursor.getCount() > 0) {
							
							categoryCursor.moveToFirst();
							
							String name  = categoryCursor.getString(categoryCursor.getColumnIndex("Name"));
							int noNotes  = categoryCursor.getInt(categoryCursor.getColumnIndex("NoOfNotes"));
							Log.i("ActivityTrash", "name-"+name+"notes-"+noNotes);
							
							ContentValues values = new ContentValues();
							// Clearing the flag is the whole restore; the note keeps its
							// CategoryID.
							values.put("Deleted", 0);
							
							WHERE = "_id ="+noteId;
							int returnVal = database.update("Notes", values, WHERE, null);
							
							// The list entry and the category count change only after the update
							// reports a row, so a failed update leaves the trash list as it was.
							if (returnVal > 0) {
								
								trashedNotes.remove(position);
								adapter.notifyDataSetChanged();
								
								ToastUtil.show(ActivityTrash.this, "Restored Successfully");
								
								// Raises the category's note count by one for the note coming back
								// to it.
								String updatedSQL = "UPDATE Categories SET NoOfNotes = NoOfNotes+1 WHERE _id = "+categoryId;
								Log.i("ActivityTrash", "updatedSQL = "+updatedSQL);
								database.execSQL(updatedSQL);
								
								Log.i("ActivityTrash", "Successfully updated category table");
								
							} else {
								ToastUtil.show(ActivityTrash.this, "Operation Failed");
							}
							
							database.close();
							dialog.dismiss();
						} else {
							// the category has been deleted.
							database.close();
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTrash.this);
							builder.setTitle("Alert");
							builder.setMessage("The selected category not in repository." +
									" Restore this note to " +
									"any other category or delete permanaently.");
							
							// Yes hands over to restoreToCategory, which asks for a target
							// category and does the update; the restore dialog is closed right
							// away.
							builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									Log.i("ActivityTrash", "Positive Button");
									
									restoreToCategory(noteId, position);
									dialog.dismiss();
								}
							});
							
							builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									Log.i("ActivityTrash", "Negative Button");
									dialog.dismiss();
								}
							});
							
							builder.show();
						}
						categoryCursor.close();
					}
				});
				
				TextView textViewDelete = (TextView) dialog.findViewById(R.id.textViewPermanantlyDelete);
				textViewDelete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("Trash", "Delete Permanently");
						
						long noteId = trashedNotes.get(position).id;
						
						DatabaseHelper dbHelper = new DatabaseHelper(ActivityTrash.this);
						SQLiteDatabase database = dbHelper.getWritableDatabase();
						
						String WHERE = "_id ="+noteId;
						// A hard delete: the row is removed from Notes, not just flagged.
						int returnVal = database.delete("Notes", WHERE, null);
						
						if (returnVal > 0) {
							trashedNotes.remove(position);
							adapter.notifyDataSetChanged();
							ToastUtil.show(ActivityTrash.this, "Note Deleted Permanently");
						} else {
							ToastUtil.show(ActivityTrash.this, "Operation Failed");
						}
						
						database.close();
						dialog.dismiss();
					}
				});
			}
		});
		
	}
	
	OnClickListener emptyTrashListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Log.i("ActivityTrash", "TrashEmptyListener");
			
			// Asks for confirmation before removing every trashed row at once.
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTrash.this);
			builder.setTitle("Delete All");
			builder.setMessage("Really you want to delete all trashed note permanantelly.");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.setTitle("Deleting Rows");
					
					DatabaseHelper dbHelper = new DatabaseHelper(ActivityTrash.this);
					SQLiteDatabase database = dbHelper.getWritableDatabase();
					
					// queryNumEntries counts the trashed rows, the ones that the delete below removes.
					long noRows = DatabaseUtils.queryNumEntries(database, "Notes", "Deleted = ?", new String[] {"1"});
					progressDialog.setMessage(noRows+"would be deleted");
					progressDialog.show();
					
					String WHERE = "Deleted = "+1;
					// Uses the same filter as the load in onCreate, so every note listed on this
					// screen is removed.
					int returnVal = database.delete("Notes", WHERE, null);
					if (returnVal > 0) {
						ToastUtil.show(ActivityTrash.this, returnVal+" rows deleted");
						// The message is queued, so this click handler finishes and closes the
						// database before the handler dismisses the progress dialog and finishes
						// the activity.
						handler.sendEmptyMessage(0);
					} else {
						ToastUtil.show(ActivityTrash.this, "Operation failed");
					}
					
					database.close();
				}
			});
			
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			builder.show();
		}
	};
	
	final class TrashAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows trashedNotes directly, so each removal must be followed by
			// notifyDataSetChanged.
			return trashedNotes.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TrashViewHolder holder = null;
			
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(ActivityTrash.this);
				view = inflater.inflate(R.layout.trash_list_layout, null);
				holder = new TrashViewHolder();
				
				holder.textView = (TextView) view.findViewById(R.id.textViewText);
				
				view.setTag(holder);
			}
			
			// Read from the tag in both cases: a new row was just tagged above, and a recycled row
			// already carries its holder.
			holder = (TrashViewHolder) view.getTag();
			
			String content = trashedNotes.get(position).content;
			// Same 30-character cut as the restore dialog title.
			if (content.length() > 30) {
				content = content.substring(0, 30) + "...";
			}
			
			holder.textView.setText(content);
			
			return view;
		}
	}
	
	// dismisses the progress dialog and closes the screen once the trash is emptied
	final class TrashHandler extends Handler {
		public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        
	       progressDialog.dismiss();
	       finish();
		}
	}
	
	final class TrashViewHolder {
		TextView textView;
	}
	
	/**
	 * Shows all categories sorted by name. A tap moves the note at position out of the trash into
	 * the chosen category and raises that category's note count. The list is filled after the
	 * click listener is attached, which works because taps can only arrive later on the same
	 * thread.
	 */
	public final void restoreToCategory(final long noteId, final int position) {
		final Dialog dialog = new Dialog(context);
	   	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	dialog.setContentView(R.layout.dialog_category_list);
	   	dialog.show();
	   	
	   	// Filled below from the Categories table; the click handler reads it by the tapped
	   	// position and the adapter displays it.
	   	final List<Category> categories = new ArrayList<Category>();
	   	
	   	ListView listView = (ListView) dialog.findViewById(R.id.listViewDialogCategories);
    	listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int selectedPosition, long id) {
				long categoryId = categories.get(selectedPosition).categoryId;
				
				DatabaseHelper dbHelper = new DatabaseHelper(context);
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				values.put("Deleted", 0);
				// Unlike the in-place restore, the note also takes the new CategoryID.
				values.put("CategoryID", categoryId);
				
				String   WHERE = "_id ="+noteId;
				int returnVal  = database.update("Notes", values, WHERE, null);
				if (returnVal > 0) {
					trashedNotes.remove(position);
					adapter.notifyDataSetChanged();
					
					String updatedSQL = "UPDATE Categories SET NoOfNotes = NoOfNotes+1 WHERE _id = "+categoryId;
					Log.i("ActivityTrash", "updatedSQL = "+updatedSQL);
					database.execSQL(updatedSQL);
					
					Log.i("ActivityTrash", "Successfully updated category table");
					
					ToastUtil.show(context, "Successfully restored.");
				} else {
					ToastUtil.show(context, "Operation failed.");
				}
				
				database.close();
				dialog.dismiss();
			}
    	});
	   	
	   	DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		String[] from  = {"*"};
		Cursor cursor = database.query("Categories", from, null, null, null, null, "Name ASC");
		// A null cursor and an empty one are both skipped, leaving an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				int id	   = cursor.getInt(cursor.getColumnIndex("_id"));
				String name   = cursor.getString(cursor.getColumnIndex("Name"));
				int noOfNotes = cursor.getInt(cursor.getColumnIndex("NoOfNotes"));
				
				Category category = new Category(id, name, noOfNotes);
				
				categories.add(category);
			}
		}
		cursor.close();
		
		CategoryAdapter adapter = new CategoryAdapter(context, categories);
		listView.setAdapter(adapter);
		
		database.close();
	}
	
	/**
	 * Snapshot of one trashed row: its id for updates and deletes, the category it came from, and
	 * its text for display.
	 */
	final class TrashNote {
		long   id;
		long   categoryId;
		String content;
		
		public TrashNote(long id, long categoryId, String content) {
			this.id      = id;
			this.content = content;
			this.categoryId = categoryId;
		}
	}
}
