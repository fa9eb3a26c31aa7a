/*
 * Plain holder for one category row: its id, its name and its note count.
 */
package com.lansalix.to.text.note;

public final class Category 
{
	String name;
	int categoryId;
	int noteCount;
	
	public Category(int id, String name, int noteCount) 
	{
		this.name = name;
		this.categoryId = id;
		this.noteCount = noteCount;
	}
}
