/*
 * Shows a screen that loads one note's text from the Notes table by id, lets the user edit it by
 * typing or by speech dictation, and saves it as a new row or as an update. onCreate reads the
 * action type, category and note id from the intent extras and reads the language and timeout from
 * the "Settings" preferences. The save listener later uses these values to choose between insert
 * and update. Dictation is a loop: the start button creates a recognizer and a countdown thread,
 * and SpeechCallback appends each result and restarts the recognizer while listening stays true.
 * When the countdown reaches zero or listening is turned off, the thread posts to
 * SpeechTimeoutHandler, which stops the recognizer and resets listening and countdown.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

// Note Text Editor Window
public class ActivityDialogNoteEditor extends Activity {
    LinedEditText noteEditText; // Editor text
    Button submitButton, cancelButton;
    SpeechRecognizer recognizer;
    ImageButton speechButton;
    ImageView speechIndicator;
    ProgressBar countdownBar;
    String noteContent; // The note text
    /**
     * The save listener compares this with MainActivity.NEW_NOTE; any other value makes save
     * update the row whose _id equals noteId.
     */
    int noteActionType; // Determines if we save a new note or edit an existing
                        // one
    int noteId; // Note id (if it is an existing note)
    int categoryId; // Category id where this note belongs to
    /**
     * The start button and the handler write this flag on the UI thread, and the countdown thread
     * reads it in its loop, so volatile lets that loop see the flag turned off and exit.
     */
    volatile boolean listening;
    String textBeforeSpeech = new String(); // When we append text via Speech we
                                            // need to refresh also the text we
                                            // already have in the text box so
                                            // we
                                            // save it here,
    String recognizedText = new String();
    SpeechTimeoutHandler timeoutHandler = new SpeechTimeoutHandler();
    String language = "es";
    String errorDetail;
    boolean cancelled = false;
    /**
     * The value countdown is reset to; onCreate replaces this initial 1000 with the "TimeCount"
     * preference, and the progress bar's maximum follows it.
     */
    int maxCountdown = 1000;
    /**
     * The countdown thread decrements this once per pass, and each pass sleeps at least 1 ms, so a
     * value of 10000 gives at least about ten seconds without new speech. onBeginningOfSpeech and
     * the handler set it back to maxCountdown.
     */
    volatile int countdown = 1000;
    /**
     * While this is true the countdown thread keeps looping without decrementing, which holds the
     * timeout where it is.
     */
    boolean paused = false;
    boolean linedNotepad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_note);

        noteEditText = (LinedEditText) findViewById(R.id.noteEditText);
        submitButton = (Button) findViewById(R.id.buttonEditSubmit);
        cancelButton = (Button) findViewById(R.id.buttonEditCancel);
        speechButton = (ImageButton) findViewById(R.id.buttonSpeechAppend);
        countdownBar = (ProgressBar) findViewById(R.id.speechCountdown);
        speechIndicator = (ImageView)findViewById(R.id.imageViewSpeechIndicator); 
        submitButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(stopClickListener);
        speechButton.setOnClickListener(startClickListener);
        Bundle extras = getIntent().getExtras();
        // getExtras() is used directly, so the launching intent must carry extras; an int key that
        // is absent reads as 0.
        noteActionType = extras.getInt("noteActionType");
        categoryId = extras.getInt("categoryID");
        
        SharedPreferences config = getSharedPreferences("Settings",	Context.MODE_PRIVATE);
        // The language comes from the "English" key, or "es" when it is unset, and startListening
        // passes it to the recognizer.
        language = config.getString("English", "es");
        linedNotepad = config.getBoolean("LinedNotepad", true);
      
        // Load the note content (empty if no note has this id)
        noteId = extras.getInt("noteID");
        SQLiteDatabase readableDatabase = new DatabaseHelper(this).getReadableDatabase();
        Cursor cursor = readableDatabase.query("Notes", new String[]{"Content"},
                "_id =" + noteId, null, null, null, null);
        // With a matching row, the first row's Content fills the editor; the database is closed in
        // both branches before the cursor is closed.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            noteContent = cursor.getString(cursor.getColumnIndex("Content"));
            readableDatabase.close();
        } else {
            readableDatabase.close();
            noteContent = "";
        }
        cursor.close();
        // The timeout comes from "TimeCount" and defaults to 10000 ticks; the bar starts full and
        // shrinks as the thread counts down.
        this.maxCountdown = config.getInt("TimeCount", 10000);
        this.countdown = this.maxCountdown;
        countdownBar.setMax(maxCountdown);
        countdownBar.setProgress(maxCountdown);
        noteEditText.setText(noteContent);

        // Set the title for this activity
        String title = noteContent;
        // Only notes longer than 30 characters are shortened. A 45-character note gets its first
        // 20 characters plus "..." as the title, and a 25-character note is used as is.
        if (noteContent.length() > 30) {
            String shortContent = noteContent.substring(0, 20);
            title = shortContent + "...";
        }
        setTitle(title);
    }

    // ---------------------------------------------------------------------------------------

    public final void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    // ---------------------------------------------------------------------------------------
    protected View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            noteContent = noteEditText.getText().toString();

            // Empty text only shows a message; the screen stays open and the database is not
            // touched.
            if ((noteContent == null) || (noteContent.length() == 0)) // Empty
                                                                      // note
                showMessage("Empty Note");
            else {
                DatabaseHelper databaseHelper = new DatabaseHelper(
                        ActivityDialogNoteEditor.this);
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // These two keys apply to both branches. For a new note they are put again below,
                // which replaces the values already stored under the same keys.
                values.put("Content", noteContent);
                values.put("DateUpdated", System
                        .currentTimeMillis());

                if (noteActionType == MainActivity.NEW_NOTE) {
                    // Put the values in
                    values.put("Content", noteContent);
                    // Only a new row gets its category and creation fields; an update writes just
                    // Content and DateUpdated.
                    values.put("CategoryID", categoryId);
                    values.put("DateCreated", System
                            .currentTimeMillis());
                    values.put("DateUpdated", System
                            .currentTimeMillis());
                    values.put("DeletionDate", System
                            .currentTimeMillis());
                    values.put("Filter", 0);
                    values.put("Starred", 0);
                    values.put("Deleted", 0);
                    values.put("CrossOut", 0);
                    values.put("Locked", 0);

                    // Write data to the database
                    if (database.insert("Notes", null,
                            values) > 0) {
                        showMessage("Note successfully created");
                        // Update the # records in our categories table
                        database.execSQL("UPDATE Categories SET NoOfNotes = NoOfNotes +1 WHERE _id = "
                                + categoryId);
                        // finish only asks for the activity to close, so the database close after
                        // this branch still runs.
                        finish(); // We finish our current activity and return
                    } else {
                        showMessage("Opertation failed");
                    }
                } else { // If we edit an existing note we just update it
                    // update returns the number of rows changed. A result of 0 means no row has
                    // noteId, which is reported as a failure, and the screen stays open.
                    if (database.update("Notes", values,
                            "_id =" + noteId, null) > 0) {
                        showMessage("Note successfully updated");
                        finish(); // We finish our current activity and return
                    } else {
                        showMessage("Opertation failed");
                    }
                }
                database.close();
            }
        }
    };

    // ---------------------------------------------------------------------------------------

    protected View.OnClickListener stopClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.i("NoteEditor", "SpeechListener");
            // The cancel button only stops the current recognizer if one exists; it does not close
            // the activity.
            if (recognizer != null)
                stopListening();
        }
    };

    // ---------------------------------------------------------------------------------------

    protected View.OnClickListener startClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Log.i("NoteEditor", "SpeechListener");
        	// The first tap sets the flag and starts a session. A second tap clears it, only logs
        	// here, and the running thread then sees false and leaves its loop.
        	listening = !listening;
        	if (listening){        		
            	startListening();            
        		try {
        			// The thread loops until listening is false or countdown reaches 0, moving the
        			// bar down by one each pass while not paused.
        			Thread t = new Thread(new Runnable() {
        				public void run() {
        					while (listening && countdown!=0) {
        						if (!paused)countdown--;
        						Log.i("NoteEditor", "currentProgress " + countdown);
        						countdownBar.setProgress(countdown);
        						try {
        							Thread.sleep(1);
        						} 
        						catch (InterruptedException e) {
        							e.printStackTrace();
        						}
        					}
        					// The message carries no data (what is 0); the handler needs only the
        					// signal.
        					timeoutHandler.sendEmptyMessage(0);
        				}
        			});
        			t.start();
        		}
        		catch (Exception e) {
        			e.printStackTrace();
        		}   
        	}else{
        		Log.i("NoteEditor", "Recognizer Already Working");
        	}
        }
    };

    // ---------------------------------------------------------------------------------------

    public final void startListening() { 
    	countdownBar.setProgress(5000);
    	this.speechIndicator.setImageResource(R.drawable.ic_green_indicator);    	
        // A new recognizer on every start, because stopListening destroys the old one and it
        // cannot be reused; one left from the last phrase is destroyed first.
        if (recognizer != null)
            recognizer.destroy();
        recognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
		recognizer.setRecognitionListener(new SpeechCallback());
		// getVoiceDetailsIntent gives a base recognition intent. The same language string goes
		// into all three extras so the preferred and requested language both match the setting.
		Intent intent = RecognizerIntent.getVoiceDetailsIntent(getApplicationContext());    	
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		intent.putExtra( RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
	    // Results and errors arrive on SpeechCallback; onResults starts the next phrase again
	    // while listening is true.
	    recognizer.startListening(intent);
    }

    // ---------------------------------------------------------------------------------------

    public final void stopListening() {
    	// This expects recognizer to be non-null; the stop button and onStop check that before
    	// calling. After destroy the object cannot listen again, so the next start builds a new
    	// one.
    	this.speechIndicator.setImageResource(R.drawable.ic_red_indicator);
        this.recognizer.stopListening();
        this.recognizer.destroy();
    }

    // ---------------------------------------------------------------------------------------

   
    @Override
    protected void onStop() {
        super.onStop();
        // Releases the recognizer when the activity leaves the screen.
        if (recognizer != null)
            stopListening();
    }

    // ---------------------------------------------------------------------------------------

    final class SpeechCallback implements RecognitionListener {

        public void onBeginningOfSpeech() {
            Log.d("Speech", "onBeginningOfSpeech");
            speechIndicator.setImageResource(R.drawable.ic_green_indicator);
            // Resetting here makes the timeout measure time since speech last began, not the total
            // length of the session.
            countdown = maxCountdown;           
         
        }

        public void onBufferReceived(byte[] buffer) {
            Log.d("Speech", "onBufferReceived");

        }

        public void onEndOfSpeech() {
            Log.d("Speech", "onEndOfSpeech");
            speechIndicator.setImageResource(R.drawable.ic_red_indicator);
            
            // Captured before results arrive, so onResults can rebuild the box as this text plus
            // the new phrase.
            textBeforeSpeech = noteEditText.getText().toString();
        }

        public void onError(int error) {
            Log.d("Speech", "onError = " + error);

            // Cleared for each error so the log shows only this one's label; a code the switch
            // does not list is logged with an empty detail.
            errorDetail = "";
            switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorDetail = " audio";
                recognizer.stopListening();
                break;

            case SpeechRecognizer.ERROR_CLIENT:
                errorDetail = " client";
                recognizer.stopListening();
                break;

            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorDetail = " insufficient permissions";
                
                break;

            case SpeechRecognizer.ERROR_NETWORK:
                errorDetail = " network";
                recognizer.stopListening();
                showMessage("Please check data bundle or network settings");
                // A network error shows a message and returns before the final log line.
                return;

            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorDetail = " network timeout";
                recognizer.stopListening();
                break;

            case SpeechRecognizer.ERROR_NO_MATCH:
                errorDetail = " no match";
                // No match starts listening again at once, so an unclear phrase does not end
                // dictation; the countdown keeps running meanwhile.
                startListening();	              
                break;

            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorDetail = " recogniser busy";
                
                break;

            case SpeechRecognizer.ERROR_SERVER:
                recognizer.stopListening();
                errorDetail = " server";
                break;

            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                recognizer.stopListening();
                errorDetail = " speech time out";              
                break;
            }
            Log.e("Speech", "Error: " + error + " - " + errorDetail);
            }

        public void onEvent(int eventType, Bundle params) {
            Log.d("Speech", "onEvent " + eventType);

        }

        public void onPartialResults(Bundle partialResults) {
            Log.d("Speech", "onPartialResults");
        }

        public void onReadyForSpeech(Bundle params) {
            Log.d("Speech", "onReadyForSpeech");
        }

        public void onResults(Bundle results) {
            Log.d("Speech", "onResults");
            ArrayList<String> data;
            data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the best hypothesis, index 0, is used, with a trailing space added. For
            // example, "Buy milk " plus "and eggs" becomes "Buy milk and eggs ", ready for the
            // next phrase.
            recognizedText = data.get(0) + " ";
            noteEditText.setText(textBeforeSpeech + recognizedText);
            // Moves the cursor to the end so the user sees the newly added words.
            noteEditText.setSelection(noteEditText.getText().length());
            
            // Restarting after each result gives continuous dictation until listening is turned
            // off or the countdown times out.
            if(listening){
            	 startListening();
            }
       
        }
   

        public void onRmsChanged(float rmsdB) {
            Log.d("Speech", "onRmsChanged = " + rmsdB);
           
        }

    }
    
	
	// --------------------------------------------------------------------------------------------------------------------------------

	final class SpeechTimeoutHandler extends Handler {
		
		/**
		 * The handler is built as a field while the activity is created, so its messages run on
		 * the looper of the thread that created it rather than on the countdown thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			// Called when the countdown thread finishes, whether by timeout or because the user
			// toggled listening off. The next tap starts a new session with a full countdown.
			stopListening();	
			listening = false;
			countdown = maxCountdown;
		}
	}

	
}
