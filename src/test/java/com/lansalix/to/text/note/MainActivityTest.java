package com.lansalix.to.text.note;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.lansalix.to.text.note.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@After
	public void tearDown() {
		closeAll();
	}

	@Test
	public void firstLaunchSeedsAllNotesOnceAndShowsThem() {
		MainActivity main = start();
		assertEquals("All Notes(4)", main.categoryListText.getText().toString());
		assertEquals(Arrays.asList("All Notes"), query("SELECT Name FROM Categories"));
		assertEquals("4", one("SELECT NoOfNotes FROM Categories"));
		assertEquals(4, query("SELECT _id FROM Notes WHERE Deleted = 0").size());
		assertEquals(4, main.noteListView.getAdapter().getCount());
		closeAll();

		MainActivity again = start();
		assertEquals("All Notes(4)", again.categoryListText.getText().toString());
		assertEquals(1, query("SELECT _id FROM Categories").size());
		assertEquals(4, query("SELECT _id FROM Notes").size());
	}
}
