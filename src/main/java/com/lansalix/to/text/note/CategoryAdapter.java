/*
 * List adapter that draws each Category as a row with its name and note count. Whether the count
 * is visible is read once, from the "NoteCount" key of the "Settings" preferences, when the
 * adapter is built, so a change to that setting shows only in a new adapter. Rows are recycled
 * through a view holder stored in the view's tag.
 */
package com.lansalix.to.text.note;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class CategoryAdapter extends BaseAdapter 
{
	List<Category> categories;
	Context context;
	boolean showNoteCount = true;

	SharedPreferences prefs;

	public CategoryAdapter(Context context, List<Category> categories) 
	{
		this.context = context;
		this.categories = categories;

		prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		showNoteCount = prefs.getBoolean("NoteCount", true);
	}

	@Override
	public final int getCount() 
	{
		return categories.size();
	}

	@Override
	public final Object getItem(int position) 
	{
		// Returns the position, not the Category; the dialog in NoteAdapter reads categories by
		// position instead.
		return position;
	}

	@Override
	public final long getItemId(int position) 
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.category_view_light, null);
			CategoryViewHolder holder = new CategoryViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.categoryName);
			holder.noteCount = (TextView) convertView.findViewById(R.id.categoryNumNotes);

			convertView.setTag(holder);
		}

		CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();

		holder.name.setText(categories.get(position).name);

		if(showNoteCount)
			holder.noteCount.setVisibility(View.VISIBLE);
		else
			holder.noteCount.setVisibility(View.GONE);
		
		// The count text is set even while the view is hidden, so only visibility depends on the
		// setting.
		holder.noteCount.setText(categories.get(position).noteCount+"");

		return convertView;
	}

	static final class CategoryViewHolder 
	{
		TextView name;
		TextView noteCount;
	}
}
