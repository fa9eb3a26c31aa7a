/*
 * Edits one note's text, loading an existing row from the Notes table or starting blank for a
 * category, and appends speech recognized through SpeechRecognizer. The speech button starts
 * recognition together with a background countdown. Typing and the start of speech reset the
 * countdown, and an open alternatives dialog pauses it. When the countdown reaches zero or
 * listening is switched off, SpeechHandler stops recognition and saves the note unless the screen
 * is already finishing. Each result goes after the text captured at the end of speech, and all
 * candidates are kept so the print button can offer them in a dialog. saveNote inserts or updates
 * the row depending on noteActionType.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityNoteEditer extends Activity {

	LinedEditText noteEditText;
	Button submitButton,cancelButton;
	ImageButton speechButton,printButton;
	ProgressBar countdownBar;
	ImageView speechIndicator;
	SpeechRecognizer recognizer;
	int noteActionType;
	int noteId;
	int categoryId;
	String noteContent;
	volatile boolean listening;
	List<Alternative> alternatives = new ArrayList<Alternative>();
	String textBeforeSpeech = new String();
	String recognizedText = new String();
	SpeechHandler handler = new SpeechHandler();
	String language = "es";
	String errorText;
	boolean recognizerReady = false;
	int timeoutMillis = 1000; 
	volatile int remainingTime = 1000;
	boolean alternativesOpen = false;
	boolean linedPaper = true; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_note_full_light);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, since they are read here without a null check.
		noteActionType = extras.getInt("noteActionType");
		
		//get settings from shared preferences
		SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		
		language = prefs.getString("English", "es");
		linedPaper = prefs.getBoolean("LinedNotepad", true);
		timeoutMillis = prefs.getInt("TimeCount", 10000);
		// The countdown starts full; with the default TimeCount of 10000 it needs 10000
		// one-millisecond ticks, so at least about ten seconds of silence.
		remainingTime = timeoutMillis;
		noteEditText = (LinedEditText) findViewById(R.id.noteEditText);
		noteEditText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// Any change resets the countdown, including setText calls made by recognition
				// results and by the alternatives dialog.
				remainingTime = timeoutMillis;
			}
		});
		submitButton = (Button) findViewById(R.id.buttonEditSubmit);
		cancelButton = (Button) findViewById(R.id.buttonEditCancel);
		speechButton = (ImageButton) findViewById(R.id.buttonSpeechAppend);
		printButton = (ImageButton) findViewById(R.id.buttonEditPrint);
		countdownBar = (ProgressBar) findViewById(R.id.speechCountdown);
		speechIndicator = (ImageView) findViewById(R.id.imageViewSpeechIndicator);
		
		// Max equals timeoutMillis, so each decrement of remainingTime moves the bar by exactly
		// one unit.
		countdownBar.setMax(timeoutMillis);
		countdownBar.setProgress(timeoutMillis);
		submitButton.setOnClickListener(submitClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		speechButton.setOnClickListener(speechClickListener);
		printButton.setOnClickListener(alternativesClickListener);
		
		// Only an edit reads noteId; a new note instead needs categoryId, which saveNote uses for
		// the insert and for the category's note count.
		if(noteActionType == MainActivity.EDIT_NOTE)
		{

			noteId = extras.getInt("noteID");
			DatabaseHelper dh = new DatabaseHelper(this);
			SQLiteDatabase db = dh.getReadableDatabase();
			// If no row has this _id the editor starts empty, and a later save updates zero rows
			// and shows the failure toast.
			Cursor c = db.query("Notes", new String[]{"Content"}, "_id ="+noteId, null, null, null, null);
			if (c.getCount() > 0) {
					c.moveToFirst();
					noteContent = c.getString(c.getColumnIndex("Content"));
					db.close();
				}
			else
			{
				noteContent = "";
				db.close();
			}
			c.close();
			noteEditText.setText(noteContent);
		}
		else
		{
			noteContent ="";
			categoryId = extras.getInt("categoryID");
			noteEditText.setHint("write note or speak");
		}
	}

	/**
	 * The screen closes after saveNote even when the note was empty or the save failed, so the
	 * toast is the only feedback.
	 */
	protected View.OnClickListener submitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveNote();
			finish();
		}
	};
	
	protected View.OnClickListener speechClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("NoteEditor", "SpeechListener");

			// The first tap turns listening on and starts the countdown thread. The second tap
			// clears the flag, which ends the thread's loop and leads to SpeechHandler stopping
			// and saving.
			listening = !listening;
			
			if(listening)
			{

				startListening();
				
				//count timer
				try
				{
					Thread t = new Thread(new Runnable()
					{	@Override
					public void run() {
						// remainingTime only drops by one from a positive value, so it reaches
						// exactly 0 unless a reset sets it back to timeoutMillis first.
						while(listening && remainingTime != 0)
						{
							//reduce by one and update interface after 1 milisec

							if(!alternativesOpen)
								remainingTime--; 
							Log.i("NoteEditor","currentProgress "+ remainingTime);
							countdownBar.setProgress(remainingTime);
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// SpeechHandler was created while the activity was being built on the UI
						// thread, so stopping and saving run there rather than on this thread.
						handler.sendEmptyMessage(0);
					}
					});
					t.start();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				Log.i("NoteEditor", "Recognizer Already Working");
		}
	};

	protected View.OnClickListener alternativesClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog opens only after at least one result has filled alternatives, and the
			// countdown stays paused until OK or Cancel clears alternativesOpen.
			if(alternatives.size() > 0)
			{
				final Dialog dialog = new Dialog(ActivityNoteEditer.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_choose_alternate);
				dialog.show();
				alternativesOpen = true;
				ListView alternativesList = (ListView) dialog.findViewById(R.id.listViewAlternatives);
				alternativesList.setAdapter(new AlternativesAdapter());
				alternativesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        public void onItemClick(AdapterView<?> parent, final View view,
			            int position, long id) {
			         // The choice replaces only the recognized suffix. With textBeforeSpeech "buy
			         // milk " and choice "and bread", the note becomes "buy milk and bread ".
			         recognizedText = alternatives.get(position).text+" ";
			         noteEditText.setText(textBeforeSpeech+recognizedText);
			        }
			    });
				
				Button okButton = (Button) dialog.findViewById(R.id.buttonOK);
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alternativesOpen = false;
						dialog.dismiss();
					}
				});
				Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alternativesOpen = false;
						dialog.dismiss();
					}
				});
			}
		
		}
	};
	
	protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("NoteEditor", "SpeechListener");
			// Cancel does not save. If the countdown thread is still running, its later message
			// reaches SpeechHandler, which returns early because the activity is finishing.
			stopListening();
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving by Back ends the countdown and releases the recognizer.
		listening = false;
		stopListening();
	}

	public void showToast(String message)
	{
		ToastUtil.show(this, message);
	}
	
	public void saveNote()
	{
		// Empty text saves nothing and only shows the "Empty Note" toast.
		noteContent = noteEditText.getText().toString();
		if(noteContent != null && noteContent.length() != 0)
		{

			DatabaseHelper dh = new DatabaseHelper(this);
			SQLiteDatabase db = dh.getWritableDatabase();
			
			ContentValues noteValue = new ContentValues();
			
			noteValue.put("Content", noteContent);
			// On an edit these are the only two columns written; the branch below adds the rest
			// only for a new note.
			noteValue.put("DateUpdated", System.currentTimeMillis());
			
			if(noteActionType == MainActivity.NEW_NOTE)
			{
				noteValue.put("Content", noteContent);
				noteValue.put("CategoryID", categoryId);
				noteValue.put("DateCreated", System.currentTimeMillis());
				noteValue.put("DateUpdated", System.currentTimeMillis());
				// DeletionDate is filled with the creation time, and every flag column starts at
				// 0.
				noteValue.put("DeletionDate", System.currentTimeMillis());
				noteValue.put("Filter", 0);
				noteValue.put("Starred", 0);
				noteValue.put("Deleted", 0);
				noteValue.put("CrossOut", 0);
				noteValue.put("Locked", 0);
				
				long newRowId = db.insert("Notes",null,noteValue);
				
				// The category's NoOfNotes is incremented only when insert returns a positive row
				// id, so a failed insert leaves the count unchanged.
				if(newRowId > 0)
				{
					showToast("Note successfully created");
					
					//increment category notecount
					String rawQuery = "UPDATE Categories SET NoOfNotes = NoOfNotes +1 WHERE _id = "+categoryId;
					db.execSQL(rawQuery);
					
					finish();
				}
				else
					showToast("Opertation failed");
			}
			else
			{
				int updatedRows = db.update("Notes", noteValue, "_id ="+noteId, null);
				
				if(updatedRows > 0)
				{
					showToast("Note successfully updated");
					finish();
				}
				else
					showToast("Opertation failed");
			}
			db.close();
		}
		else
			showToast("Empty Note");
	}
	
	/**
	 * One recognition candidate shown in the alternatives dialog; selected starts false and is
	 * used only for the row's radio button.
	 */
	final class Alternative
	{
		String text;
		boolean selected;
		public Alternative(String text){
			this.text = text;
			this.selected = false;
		}
	}
	
	/**
	 * Receives the countdown thread's single message and ends the speech session on the UI thread.
	 */
	final class SpeechHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopListening();
			// Cancel or Save has closed the screen already; the countdown must not save again.
			if (isFinishing())
				return;
			saveNote();
			finish();
		}
	}
	
	/**
	 * Recognizer callbacks that drive the indicator, the countdown reset, the text prefix and the
	 * list of candidates.
	 */
	final class SpeechResultListener implements RecognitionListener        
	{
		public void onReadyForSpeech(Bundle params)
		{
			Log.d("Speech", "onReadyForSpeech");
		}
		
		public void onBeginningOfSpeech()
		{
			Log.d("Speech", "onBeginningOfSpeech");
			speechIndicator.setImageResource(R.drawable.ic_green_indicator);
			// Each new utterance restores the full countdown, so the timeout counts silence rather
			// than total dictation time.
			remainingTime = timeoutMillis;
		}
		
		public void onRmsChanged(float rmsdB)
		{
			Log.d("Speech", "onRmsChanged = "+rmsdB);
		}
		
		public void onBufferReceived(byte[] buffer)
		{
			Log.d("Speech", "onBufferReceived");
		}
		
		public void onEndOfSpeech()
		{
			Log.d("Speech", "onEndOfSpeech");
			speechIndicator.setImageResource(R.drawable.ic_red_indicator);
			// The text at the end of speech becomes the prefix that onResults and the alternatives
			// dialog build on. If the note reads "Hello " here and the result is "world", the note
			// becomes "Hello world ".
			textBeforeSpeech = noteEditText.getText().toString();
		}
		
		public void onError(int errorCode) 
		{
			Log.d("Speech", "onError = "+errorCode);
			errorText = "";
			
			// Most errors only stop the current recognizer and leave listening set, so the
			// countdown keeps running and still ends in a save. No match restarts recognition
			// instead. Permission and busy errors are only logged.
			switch(errorCode)
			{
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: errorText = " speech time out";
					recognizer.stopListening();
					break;
			case SpeechRecognizer.ERROR_NO_MATCH:	errorText = " no match";
					startListening();
					break;
			case SpeechRecognizer.ERROR_NETWORK:	errorText = " network";
					recognizer.stopListening();
					showToast("Please check data bundle or network settings");
					// Returns before the log line below, so network errors get a toast instead of
					// the error log.
					return;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:	errorText = " insufficient permissions"; break;
			case SpeechRecognizer.ERROR_AUDIO: errorText = " audio";
					recognizer.stopListening();
					break;
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: errorText = " network timeout";
					recognizer.stopListening();
					break;
			case SpeechRecognizer.ERROR_SERVER: recognizer.stopListening();
					errorText = " server";
					break;
			case SpeechRecognizer.ERROR_CLIENT: recognizer.stopListening();
					errorText = " client";
					break;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:	errorText = " recogniser busy"; break;
			}
			Log.e("Speech", "Error: "+errorCode + " - " + errorText);
		}
		
		public void onResults(Bundle results)
		{
			Log.d("Speech", "onResults");
			
			// Each result set replaces the previous candidates rather than adding to them.
			alternatives.clear();
			
			ArrayList<String> recognizedStrings = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

			for(String r:recognizedStrings)
				alternatives.add(new Alternative(r));
			
			// The first string is taken as the best match, and a trailing space separates it from
			// the next utterance.
			recognizedText = recognizedStrings.get(0)+" ";
		    noteEditText.setText(textBeforeSpeech+recognizedText);
			// The cursor moves to the end so that typed text follows the dictated text.
			noteEditText.setSelection(noteEditText.getText().toString().length());

			
			// Restarting after each result keeps dictation going until the countdown ends or the
			// button is tapped again.
			if(listening)
				startListening();
		}
		
		public void onPartialResults(Bundle partialResults)
		{
			Log.d("Speech", "onPartialResults");
		}
		
		public void onEvent(int eventType, Bundle params)
		{
			Log.d("Speech", "onEvent "+eventType);
		}
		
	}

	public void startListening()
	{
		countdownBar.setProgress(5000);
		speechIndicator.setImageResource(R.drawable.ic_green_indicator);
		// Restarts from onResults and from no-match errors each build a fresh recognizer, so the
		// previous one is destroyed first.
		if(recognizer != null)
			recognizer.destroy();
		recognizer = SpeechRecognizer.createSpeechRecognizer(this.getApplicationContext());
		
		recognizer.setRecognitionListener(new SpeechResultListener());
		
		Intent intent =  RecognizerIntent.getVoiceDetailsIntent(this.getApplicationContext());

		// The same language code from settings is passed as the preference, the language and the
		// only-preference extra.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,language);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,language);
		intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,language);
		recognizer.startListening(intent);
		
	}
	
	public void stopListening()
	{
		speechIndicator.setImageResource(R.drawable.ic_red_indicator);
		if(recognizer != null)
		{
			recognizer.stopListening();
			recognizer.destroy();
		}
	}
	
	/**
	 * Lists the current alternatives. getItem returns the position rather than the Alternative, so
	 * the click handler indexes alternatives directly.
	 */
	final class AlternativesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return alternatives.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when no recycled view is passed in; its ViewHolder is
			// kept in the tag so later calls skip the findViewById lookups.
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(ActivityNoteEditer.this);
				convertView = inflater.inflate(R.layout.dialog_list_layout_choose_alternate, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textViewSeggestedText);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButtonSelected);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.textView.setText(alternatives.get(position).text);
			holder.radioButton.setSelected(alternatives.get(position).selected);
			return convertView;
		}
		
		final class ViewHolder
		{
			TextView textView;
			RadioButton radioButton;
		}
	}
	
}
