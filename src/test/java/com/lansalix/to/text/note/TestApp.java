package com.lansalix.to.text.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests: the app's start, its tables, its dialogs and toasts. */
final class TestApp {
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity as Android would, from the package's launch intent. */
	static MainActivity start() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(
				context().getPackageName());
		try {
			return (MainActivity) open(Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class), launch);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds the activity that the given one started last, with the intent that it sent. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected a start of " + expected.getName() + ", got " + intent);
		return open(expected, intent);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		idle();
		return controller.get();
	}

	/** Ends every activity the test opened, as leaving the app would. */
	static void closeAll() {
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = started.get(i);
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		}
		started.clear();
		idle();
	}

	/** Runs what is queued on the main thread and on the list filter's thread, until both rest. */
	static void idle() {
		for (int i = 0; i < 3; i++)
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().isAlive())
					shadowOf(looper).idle();
	}

	/** Waits, running the queues, until the condition holds or ten seconds pass. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static SharedPreferences settings() {
		return context().getSharedPreferences("Settings", 0);
	}

	/**
	 * Installs a speech app on the device: an activity answers RECOGNIZE_SPEECH, so the app shows
	 * its microphones, and a voice search activity names its language details, as
	 * RecognizerIntent.getVoiceDetailsIntent asks.
	 */
	static void speechAvailable() {
		ShadowPackageManager packages = shadowOf(context().getPackageManager());
		ComponentName recognizer = new ComponentName("speech.app", "speech.app.Recognizer");
		packages.addActivityIfNotPresent(recognizer);
		packages.addIntentFilterForActivity(recognizer, filter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
		ComponentName search = new ComponentName("speech.app", "speech.app.Search");
		ActivityInfo info = packages.addActivityIfNotPresent(search);
		info.metaData = new Bundle();
		info.metaData.putString(RecognizerIntent.DETAILS_META_DATA, "speech.app.Details");
		packages.addIntentFilterForActivity(search, filter(RecognizerIntent.ACTION_WEB_SEARCH));
	}

	private static IntentFilter filter(String action) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	/**
	 * The add-category dialog that the button opens hides its microphone until a recogniser
	 * answers; then a spoken name for the request code fills the field.
	 */
	static void speakCategoryName(Activity activity, View addButton, int requestCode) {
		click(addButton);
		if (dialog().findViewById(R.id.buttonSpeechAppend).getVisibility() != View.GONE)
			throw new AssertionError("microphone shown without a recogniser");
		dialog().dismiss();
		speechAvailable();
		click(addButton);
		Dialog add = dialog();
		click(add.findViewById(R.id.buttonSpeechAppend));
		speak(activity, requestCode, "Ideas");
		if (!"Ideas".equals(((TextView) add.findViewById(R.id.addCategoryEditText)).getText()
				.toString()))
			throw new AssertionError("spoken name not in the field");
	}

	/** Answers the speech request that the activity sent last with the given words. */
	static void speak(Activity activity, int requestCode, String words) {
		ShadowActivity.IntentForResult request = shadowOf(activity)
				.peekNextStartedActivityForResult();
		if (request == null
				|| !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(request.intent.getAction())
				|| request.requestCode != requestCode)
			throw new AssertionError("no speech request " + requestCode);
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(words)));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				position);
		idle();
	}

	/** A finger on the shown row: down, held for the given time, then up, as a user touches it. */
	static void touch(ListView list, int position, long holdMillis) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		list.setSelection(position);
		main.idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		main.idleFor(Duration.ofMillis(holdMillis));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));
		main.idleFor(Duration.ofMillis(300));
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(R.id.textViewToastMsg)).getText()
						.toString();
	}

	/** The first column of each row that the query gives. */
	static List<String> query(String sql, String... args) {
		SQLiteDatabase db = new DatabaseHelper(context()).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext())
			rows.add(cursor.getString(0));
		cursor.close();
		db.close();
		return rows;
	}

	static String one(String sql, String... args) {
		List<String> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
