/*
 * List adapter for the main note list, backed by two lists: notes holds every loaded record, and
 * filteredNotes holds the rows actually shown, which the text filter rebuilds. getView fills a
 * recycled row from filteredNotes, looks up the category name in the database, and wires buttons
 * whose tags carry either the row position or the note id. The star, delete and move-category
 * handlers write to the database first and change the in-memory lists only when a row was updated.
 * They then refresh the list and, for delete and move, the category title in MainActivity. Each
 * action opens its own DatabaseHelper connection and closes it at the end.
 */
package com.lansalix.to.text.note;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NoteAdapter extends BaseAdapter implements Filterable
{
	/**
	 * Full list of loaded notes; removing from it as well keeps a later filter pass from bringing
	 * back a deleted or moved note.
	 */
	List<NoteRecord> notes;
	
	/**
	 * Used to fill listView and filtered when
	 * filtering is applied
	 */
	List<NoteRecord> filteredNotes;

	MainActivity activity;
	
	/**
	 * filteredNotes starts as a separate copy of notes, and stays separate until a null filter
	 * constraint makes both fields point to the same list.
	 */
	public NoteAdapter(MainActivity activity, List<NoteRecord> notes)
	{
		this.notes = notes;
		filteredNotes = new ArrayList<NoteRecord>();
		filteredNotes.addAll(notes);
		this.activity = activity;
	}

	@Override
	public final int getCount() 
	{
		return filteredNotes.size();
	}

	@Override
	public final Object getItem(int position) 
	{
		// Returns the position, not the record; the handlers read filteredNotes by position
		// themselves.
		return position;
	}

	@Override
	public final long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static final class NoteViewHolder
	{
		LinearLayout smallTextLayout;
		LinearLayout alterLayout;
		TextView dateUpdated;
		TextView noteText;
		TextView dateCreated;
		TextView editCategoryText;
		TextView dateCollapsed;
		ImageView expandIcon;
		ImageView lockedIcon;
		ImageButton starButton;
		ImageButton deleteButton;
		ImageButton editButton;
		ImageView leftStrip;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) 
	{
		Log.i("AdapterNote", "getView position = "+position);
		// A new row is inflated and given a holder only when no recycled view is offered.
		// Otherwise the holder from the tag is reused, which is why every visibility, text and
		// listener below is set again on each call.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.note_view_light, null);

			NoteViewHolder holder = new NoteViewHolder();
			holder.smallTextLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutSmallText);
			holder.alterLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutAlter);
			holder.noteText = (TextView) convertView.findViewById(R.id.textNote);
			holder.dateCollapsed = (TextView) convertView.findViewById(R.id.dateUpdatedCollapsed);
			holder.dateUpdated = (TextView) convertView.findViewById(R.id.textViewDateUpdated);
			holder.editCategoryText = (TextView) convertView.findViewById(R.id.textViewEditCategory);
			holder.dateCreated = (TextView) convertView.findViewById(R.id.textViewDateCreated);
			holder.expandIcon = (ImageView) convertView.findViewById(R.id.imageViewExpand);
			holder.leftStrip = (ImageView) convertView.findViewById(R.id.imageViewLeftStrip);
			holder.lockedIcon = (ImageView) convertView.findViewById(R.id.imageVoewLocked);
			holder.starButton = (ImageButton) convertView.findViewById(R.id.buttonStar);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.buttonDelete);
			holder.editButton = (ImageButton) convertView.findViewById(R.id.buttonEdit);
			
			convertView.setTag(holder);
		}

		final NoteViewHolder holder = (NoteViewHolder) convertView.getTag();
		
		// Content longer than 40 characters is cut to 35 plus "...", so a 50-character note shows
		// as 38 characters. Locked notes are always cut; unlocked ones only when collapsed.
		String content = filteredNotes.get(position).getContent();
		if(filteredNotes.get(position).isLocked())
		{
			// A locked note never expands: its detail layouts are hidden whatever its selected
			// state.
			holder.expandIcon.setVisibility(View.GONE);
			holder.lockedIcon.setVisibility(View.VISIBLE);
			holder.dateCollapsed.setVisibility(View.VISIBLE);
			holder.alterLayout.setVisibility(View.GONE);
			holder.smallTextLayout.setVisibility(View.GONE);
			if(content.length() > 40)
			{
				content = content.substring(0, 35);
				content = content + "...";
			}
		}
		else
		{
			holder.expandIcon.setVisibility(View.VISIBLE);
			holder.lockedIcon.setVisibility(View.GONE);
			// An expanded note shows the full content and the detail layouts, and hides the
			// collapsed date.
			if(filteredNotes.get(position).isSelected()) 
			{
				holder.expandIcon.setImageResource(R.drawable.expander_ic_maximized);

				holder.alterLayout.setVisibility(View.VISIBLE);
				holder.smallTextLayout.setVisibility(View.VISIBLE);
				holder.dateCollapsed.setVisibility(View.GONE);
			} 
			else 
			{
				if(content.length() > 40)
				{
					content = content.substring(0, 35);
					content = content + "...";
				}
				holder.expandIcon.setImageResource(R.drawable.expander_ic_minimized);

				holder.dateCollapsed.setVisibility(View.VISIBLE);
				holder.alterLayout.setVisibility(View.GONE);
				holder.smallTextLayout.setVisibility(View.GONE);
			} 
		}

		if(filteredNotes.get(position).isCrossedOut())
		{
			holder.noteText.setTextColor(Color.LTGRAY);
			holder.noteText.setPaintFlags(holder.noteText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  
		}
		else
		{
			holder.noteText.setTextColor(Color.BLACK);
			// Clears every paint flag, including a strike-through left by a recycled crossed-out row.
			holder.noteText.setPaintFlags(0);
		}

		holder.noteText.setText(content);
		// Starred 1 shows the full star; any other value shows the empty star.
		if (filteredNotes.get(position).getStarred() == 1)
			holder.starButton.setImageResource(R.drawable.star_on_light);
		else
			holder.starButton.setImageResource(R.drawable.star_off_light);

		// Both dates use the full weekday name followed by two-digit day, two-digit month and
		// four-digit year in the default locale. The collapsed date shows the creation time, not
		// the modified time.
		Locale locale= Locale.getDefault();
		SimpleDateFormat displayDateFormate = new SimpleDateFormat("EEEE, dd/MM/yyyy", locale);

		long millis = filteredNotes.get(position).getCreatedTime();
		String displayDate = displayDateFormate.format(new Date(millis));
		holder.dateCreated.setText(displayDate);

		millis = filteredNotes.get(position).getModifiedTime();
		displayDate = displayDateFormate.format(new Date(millis));
		
		holder.dateUpdated.setText(displayDate);
		holder.dateCollapsed.setText(new SimpleDateFormat("EEEE, dd/MM/yyyy", locale).format(new Date(filteredNotes.get(position).getCreatedTime())));

		String categoryName = "";
		// If no Categories row has the note's category id, the category
		// label stays empty.
		int id = filteredNotes.get(position).getCategoryId();
		// Opens a readable database for each row drawn, queries the category by id, and closes it
		// before the row is returned.
		SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
		Cursor cursor = db.query(DatabaseHelper.TABLE_CATEGORY, new String[] {"name"}, DatabaseHelper._ID+" ="+id, null, null, null, null);
		if (cursor.getCount() > 0) 
		{
			// Only the first row is read; ids are primary keys, so at most one row matches.
			cursor.moveToNext();
			categoryName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY_NAME));
		} 
		cursor.close();
		db.close();

		holder.editCategoryText.setText(categoryName + "");
		// The star button's tag holds the row position as an Integer, and the click handler parses
		// it back through toString.
		holder.starButton.setTag(position);
		holder.starButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				// Changing the status of the Note
				int pos = Integer.parseInt(v.getTag().toString());
				SQLiteDatabase database = new DatabaseHelper(activity).getWritableDatabase();
				ContentValues values = new ContentValues();
				// The flipped value is written to the database first. The in-memory starred value
				// changes only when a row was updated, which keeps the list and the table in step.
				if (filteredNotes.get(pos).getStarred() == 1)
					values.put(DatabaseHelper.NOTES_STARRED, 0);
				else
					values.put(DatabaseHelper.NOTES_STARRED, 1);
				// The note id is appended to the WHERE clause as text; if the note's row is gone,
				// zero rows change and the failure toast is shown.
				int rowsAffected = database.update(DatabaseHelper.TABLE_NOTES, values, DatabaseHelper._ID +" ="+filteredNotes.get(pos).getNoteId(), null);
				if (rowsAffected > 0) 
				{
					// ListView of the Note too is updated
					if (filteredNotes.get(pos).getStarred() == 1)
					{
						filteredNotes.get(pos).setStarred(0);
						ToastUtil.show(activity, "Un-Starred Successfully.");
					} 
					else
					{
						filteredNotes.get(pos).setStarred(1);
						ToastUtil.show(activity, "Starred Successfully.");
					}
					notifyDataSetChanged();
				} 
				else
				{
					ToastUtil.show(activity, "Operation failed.");
				}
				database.close();
			}
		});

		// Tags differ by button. The category label and the delete button carry the row position
		// (the delete button as a String), while the edit button carries the note id, so
		// editListener never reads filteredNotes.
		holder.editCategoryText.setTag(position);
		holder.editCategoryText.setOnClickListener(editCategoryListener);
		holder.deleteButton.setTag(position + "");
		holder.deleteButton.setOnClickListener(deleteListener);
		holder.editButton.setTag(filteredNotes.get(position).getNoteId());
		holder.editButton.setOnClickListener(editListener);

		String color = "#FFFFFF";
		Log.i("AdapterNote", "selected tab color = "+ filteredNotes.get(position).getTabColor());
		
		// Tab colors 0 to 6 each pick a strip color, so 3 gives "#01980B"; any other value keeps
		// the default "#FFFFFF" set above.
		switch (filteredNotes.get(position).getTabColor()) 
		{
		case 0:
			color = "#FFFFFF";
			break;

		case 1:
			color = "#EA041F";
			break;

		case 2:
			color = "#041BEA";
			break;

		case 3:
			color = "#01980B";
			break;

		case 4:
			color = "#011202";
			break;

		case 5:
			color = "#B7B400";
			break;

		case 6:
			color = "#FFFF00";
			break;
		}
		
		holder.leftStrip.setBackgroundColor(Color.parseColor(color));
		return convertView;
	}

	/**
	 * Soft delete: the row stays in Notes with Deleted set to 1 and DeletionDate set to the
	 * current time in milliseconds, and the record is removed from both in-memory lists. The
	 * note's category counter is then lowered by one in SQL. A SQLiteException from either
	 * statement is printed without a toast; one thrown by the first update leaves the lists
	 * unchanged.
	 */
	protected View.OnClickListener deleteListener = new View.OnClickListener() 
	{
		@Override
		public final void onClick(View v) 
		{
			Log.i("AdapterNote", "NoteDeleteListener");
			int pos = Integer.parseInt(v.getTag().toString());
			SQLiteDatabase database = new DatabaseHelper(activity).getWritableDatabase();
			try 
			{
				ContentValues values = new ContentValues();
				values.put(DatabaseHelper.NOTES_DELETED, 1);
				values.put(DatabaseHelper.NOTES_DELETION_DATE, System.currentTimeMillis());

				int rowsAffected = database.update(DatabaseHelper.TABLE_NOTES, values, DatabaseHelper._ID +" ="+filteredNotes.get(pos).getNoteId(), null);
				
				if (rowsAffected > 0) 
				{
					Log.i("AdapterNote", "Row Successfully Deleted");
					ToastUtil.show(activity, "Note successfully deleted");
					// Read before the removal, because the record is gone from the lists once the
					// next line runs.
					int previousCategory = filteredNotes.get(pos).getCategoryId();
					// Both lists lose the note; when they are the same list, the second remove
					// finds nothing.
					notes.remove(filteredNotes.remove(pos));
					// A category with NoOfNotes 5 becomes 4; the counter is not checked against
					// the actual Notes rows.
					database.execSQL("UPDATE "+DatabaseHelper.TABLE_CATEGORY + " SET "+DatabaseHelper.CATEGORY_NO_OF_NOTES+" = "+DatabaseHelper.CATEGORY_NO_OF_NOTES+" -1 WHERE _id = " + previousCategory);
					Log.i("AdapterNote", "Row successfully updated");
					activity.refreshCategoryTitle(previousCategory);
					notifyDataSetChanged();
				} 
				else 
				{
					ToastUtil.show(activity, "Operation Failed.");
				}
			} 
			catch (SQLiteException ex) 
			{
				ex.printStackTrace();
			}
			database.close();
		}
	};


	/**
	 * Opens a dialog listing all categories and moves the note to the one picked. The click
	 * listener is attached before the list is filled. The shared categories list is filled and
	 * handed to a CategoryAdapter before this method returns, so the positions the listener
	 * receives match the rows.
	 */
	protected View.OnClickListener editCategoryListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View v)
		{
			Log.i("Adapter", "edit category Listener");
			final int pos = Integer.parseInt(v.getTag().toString());
			// id is the note id; the inner callback names its own row id parameter id1, so this
			// value stays reachable there.
			final int id = filteredNotes.get(pos).getNoteId();
			final int categoryId = filteredNotes.get(pos).getCategoryId();
			final Dialog d = new Dialog(activity);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.dialog_category_list);

			d.show();

			final List<Category> categories = new ArrayList<Category>();
			ListView lv = (ListView) d.findViewById(R.id.listViewDialogCategories);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id1) 
				{
					Log.i("AdapterNote", "previousSelectedCategoryID = " + categoryId);
					Log.i("AdapterNote", "newSelectedCategoryID = " + categories.get(position).categoryId);
					// Picking the note's current category writes nothing and only shows a message.
					if (categoryId != categories.get(position).categoryId) 
					{
						SQLiteDatabase database = new DatabaseHelper(activity).getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put(DatabaseHelper.NOTES_CATEGORY_ID, categories.get(position).categoryId);
						int rowsAffected = database.update(DatabaseHelper.TABLE_NOTES, values, DatabaseHelper._ID + " =" + id, null);
						if (rowsAffected > 0)
						{
							try 
							{
								// The record in filteredNotes still holds the old category id,
								// because only the database row was changed. So this lowers the
								// old category's counter, and the next statement raises the new
								// one's. Moving from category 2 to 7 turns counts of 4 and 1 into
								// 3 and 2.
								database.execSQL("UPDATE "+DatabaseHelper.TABLE_CATEGORY + " SET "+DatabaseHelper.CATEGORY_NO_OF_NOTES+" = "+DatabaseHelper.CATEGORY_NO_OF_NOTES+" -1 WHERE _id = " + filteredNotes.get(pos).getCategoryId());
								Log.i("AdapterNote", "Successfully Updated Selected Category");

								database.execSQL("UPDATE "+DatabaseHelper.TABLE_CATEGORY + " SET "+DatabaseHelper.CATEGORY_NO_OF_NOTES+" = "+DatabaseHelper.CATEGORY_NO_OF_NOTES+" +1 WHERE _id = " + categories.get(position).categoryId);
								Log.i("AdapterNote", "Successfully Updated Previous Category");

								// Refreshes the title for the old category, read from the record
								// before the next line removes it from the lists.
								activity.refreshCategoryTitle(filteredNotes.get(pos).getCategoryId());
								ToastUtil.show(activity, "successfully changed");
								// The moved note leaves both lists and so vanishes from this
								// adapter's rows.
								notes.remove(filteredNotes.remove(pos));
								// An empty constraint matches every note, so filteredNotes is
								// rebuilt from all of notes.
								getFilter().filter("");
								d.dismiss();
							} 
							catch (SQLiteException e) 
							{
								e.printStackTrace();
								ToastUtil.show(activity, "Opertaion failed");
								d.dismiss();
							}
						}
						else
						{
							ToastUtil.show(activity,"Opertaion failed. Note not updated");
						}
						database.close();
					}
					else 
					{
						ToastUtil.show(activity, "Please select different category.");
					}
					// Runs on every path, so the dialog closes after any pick, including one that
					// only showed a message.
					d.dismiss();
				}
			});

			SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
			// Loads every column of every category, sorted by Name ascending, so dialog positions
			// follow that order.
			Cursor cursor = db.query(DatabaseHelper.TABLE_CATEGORY, new String[] { "*" }, null, null, null, null, DatabaseHelper.CATEGORY_NAME+" ASC");
			if (cursor != null) 
			{
				if (cursor.getCount() > 0) {

					while (cursor.moveToNext())
					{
						categories.add(new Category(cursor.getInt(cursor.getColumnIndex(DatabaseHelper._ID)), cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY_NAME)),cursor.getInt(cursor.getColumnIndex(DatabaseHelper.CATEGORY_NO_OF_NOTES))));
					}
				}
				cursor.close();
			}
			
			lv.setAdapter(new CategoryAdapter(activity, categories));
			db.close();
		}
	};

	/**
	 * The "FullScreenEdit" setting, true by default, picks the full-screen editor activity; false
	 * opens the dialog editor through openNoteEditor. Both receive the note id from the button's
	 * tag and the EDIT_NOTE action.
	 */
	protected View.OnClickListener editListener = new View.OnClickListener() 
	{
		@Override
		public final void onClick(View v) 
		{
			Log.i("AdapterNote", "NoteEditListener");
			SharedPreferences prefs = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			boolean openFullscreen = prefs.getBoolean("FullScreenEdit", true);
			if(!openFullscreen)
			{
				int noteId = Integer.parseInt(v.getTag().toString());
				openNoteEditor(noteId);
			}
			else
			{
				int noteId = Integer.parseInt(v.getTag().toString());
				Intent i = new Intent(activity, ActivityNoteEditer.class);
				i.putExtra("noteID", noteId);
				i.putExtra("noteActionType", MainActivity.EDIT_NOTE);
				activity.startActivity(i);
			}
		}
	};

	/**
	 * Opens the dialog editor on the note with this id.
	 */
	public final void openNoteEditor(final int noteId) 
	{
		Intent i = new Intent(activity, ActivityDialogNoteEditor.class);
		i.putExtra("noteID", noteId);
		i.putExtra("noteActionType", MainActivity.EDIT_NOTE);
		activity.startActivity(i);
	}

	// //////////////////////////////
	// Setup Note Filter
	// //////////////////////////////
	@Override
	public final Filter getFilter() 
	{
		return noteFilter;
	}

	/**
	 * Filtering runs in two steps: performFiltering builds the result off the main thread, and
	 * publishResults swaps filteredNotes on the main thread and refreshes the list.
	 */
	public Filter noteFilter = new Filter()
	{
		
		@Override
		protected final void publishResults(CharSequence constraints, Filter.FilterResults results)
		{
			// Replaces the list reference instead of copying into it; with a null constraint this
			// makes filteredNotes the very same list as notes.
			filteredNotes = (List<NoteRecord>) results.values; // has the filtered values
			notifyDataSetChanged(); // notifies the data with new filtered values
		}
		
		// Runs on a worker thread. Matching is a case-insensitive substring test on the content. A
		// null constraint returns notes itself, not a copy.
		@Override
		protected final FilterResults performFiltering(CharSequence constraints) 
		{
			Log.i("AdapterNote", "constraints = "+constraints);
			Filter.FilterResults results = new Filter.FilterResults();// Create a FilterResults object
			if(constraints != null)
			{
				// We implement here the filter logic
			    String s = constraints.toString().toUpperCase();
			    List<NoteRecord> filterList = new ArrayList<NoteRecord>();
			    for (int i = 0; i < notes.size(); i++) 
				{
			        if ((notes.get(i).getContent().toUpperCase()).contains(s))
			        {
			        	filterList.add(notes.get(i));
			        }
				}
			    results.values = filterList;
			    results.count = filterList.size();
			} 
			else 
			{
				// No filter implemented we return all the list
				synchronized (results) 
				{
					results.values = notes;
					results.count = notes.size();
				}
			}
			return results;
		}       
	};
}
