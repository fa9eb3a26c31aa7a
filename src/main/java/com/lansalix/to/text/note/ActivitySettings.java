/*
 * Shows the settings screen and writes each choice straight into the private "Settings" shared
 * preferences. onCreate loads the stored flags and binds each row and checkbox to one of the
 * listener fields. It then sets each of the five restored checkboxes from its stored value, and
 * their listeners commit their key as soon as the box changes. The language row opens a dialog
 * listing every available Locale through LocaleAdapter, and the speech timeout row opens a seek
 * bar dialog; both write to the same preferences file. The one editor created in onCreate is
 * shared by all these listeners.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.Locale;

public class ActivitySettings extends Activity {
	
	LinearLayout layoutBackUp;
	LinearLayout layoutRate;
	LinearLayout layoutLanguage;
	LinearLayout layoutTheme;
	LinearLayout layoutMasterPassword;
	
	LinearLayout layoutQuickNoteTimeOut;
	LinearLayout layoutContinuousSpeechTimeOut;
	
	CheckBox  checkFullScreenEdit;
    CheckBox  checkShowLines;
    CheckBox  checkRememberPassword;
    CheckBox  checkNoteCount;
    CheckBox  checkContinuousSpeech; 
    CheckBox  checkCategoryStartup;
	
	/**
	 * Opened in onCreate. LocaleAdapter and the timeout dialog read from it, and preferencesEditor
	 * is the single editor the listeners commit through.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	
	/**
	 * Points at the activity itself, so inner listeners can build dialogs and open preferences
	 * without qualifying the outer class.
	 */
	Context context = this;
	
	/**
	 * The saved language-country key, reloaded each time a LocaleAdapter is built and compared
	 * against every row to pick the highlighted one.
	 */
	String selectedLocale;
	
	/**
	 * These defaults match the ones passed to getBoolean in onCreate, which overwrites them before
	 * any view reads them.
	 */
	boolean fullScreenEdit      = true;
	boolean linedNotepad        = true;
	boolean noteCount           = true;
	boolean categoryStartUp     = false;
	boolean continuousSpeech    = true;
	
	/**
	 * Timeout in milliseconds last picked on the seek bar; it is only assigned, and saved as
	 * TimeCount, when a drag ends.
	 */
	int timeCount 				= 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		
		preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		
		// Each key read here is the same string its listener below writes, including
		// "CountinuousSpeech", so renaming only one side would lose the saved value.
		fullScreenEdit      = preferences.getBoolean("FullScreenEdit", true);
		linedNotepad        = preferences.getBoolean("LinedNotepad", true);
		noteCount           = preferences.getBoolean("NoteCount", true);
		continuousSpeech    = preferences.getBoolean("CountinuousSpeech", true);
		categoryStartUp     = preferences.getBoolean("CategoryStartUp", false);
		
		layoutBackUp = (LinearLayout) findViewById(R.id.lltBackUp);
	    layoutBackUp.setOnClickListener(backUpListener);
	    // The backup row gets a click listener but is hidden with GONE, so it takes no space and
	    // receives no taps; the theme row below is handled the same way.
	    layoutBackUp.setVisibility(View.GONE);
	    
	    layoutRate = (LinearLayout) findViewById(R.id.lltRate);
	    layoutRate.setOnClickListener(rateListener);
	    
	    layoutLanguage = (LinearLayout) findViewById(R.id.lltLanguage);
	    layoutLanguage.setOnClickListener(languageListener);
	    
	    layoutTheme = (LinearLayout) findViewById(R.id.lltTheme);
	    layoutTheme.setOnClickListener(themeListener);
	    layoutTheme.setVisibility(View.GONE);
	    
	    layoutMasterPassword = (LinearLayout) findViewById(R.id.lltMasterPassword);
	    layoutMasterPassword.setOnClickListener(masterPasswordListener);
	    
	    layoutQuickNoteTimeOut = (LinearLayout) findViewById(R.id.lltQuickNoteTimeOut);
	    layoutQuickNoteTimeOut.setOnClickListener(quickNoteTimeOutListener);
	    
	    layoutContinuousSpeechTimeOut = (LinearLayout) findViewById(R.id.lltContineousSpeechTimeOut);
	    layoutContinuousSpeechTimeOut.setOnClickListener(continuousSpeechTimeOutListener);
	    
	    // The timeout row is shown only while continuous speech is on; continuousSpeechListener
	    // repeats this toggle whenever the box changes.
	    if (continuousSpeech) {
	    	layoutContinuousSpeechTimeOut.setVisibility(View.VISIBLE);
	    } else {
	    	layoutContinuousSpeechTimeOut.setVisibility(View.GONE);
	    }
	    
	    
	    
	    
	    
	    
	    checkCategoryStartup = (CheckBox) findViewById(R.id.checkCategoryStartup);
	    // The listener is attached before setChecked, so if the restored value differs from the
	    // box's layout state the listener fires and commits that same value back, leaving
	    // preferences as they were.
	    checkCategoryStartup.setOnCheckedChangeListener(categoryStartUpListener);
	    checkCategoryStartup.setChecked(categoryStartUp);
	    
        checkFullScreenEdit = (CheckBox) findViewById(R.id.checkBoxFullScreenEdit);
	    checkFullScreenEdit.setOnCheckedChangeListener(fullScreenEditListener);
	    checkFullScreenEdit.setChecked(fullScreenEdit);
	    
        checkShowLines = (CheckBox) findViewById(R.id.checkShowLines);
        checkShowLines.setOnCheckedChangeListener(linedNotepadListener);
        checkShowLines.setChecked(linedNotepad);
        
        checkRememberPassword = (CheckBox) findViewById(R.id.checkRememberPassword);
        checkRememberPassword.setOnCheckedChangeListener(rememberPasswordListener);
        
        checkNoteCount = (CheckBox) findViewById(R.id.checkNoteCount);
        checkNoteCount.setOnCheckedChangeListener(noteCountListener);
        checkNoteCount.setChecked(noteCount);
        
        checkContinuousSpeech = (CheckBox) findViewById(R.id.checkContineousSpeech);
        checkContinuousSpeech.setOnCheckedChangeListener(continuousSpeechListener);
        // Setting this box can fire continuousSpeechListener, which re-applies the timeout row
        // visibility chosen above.
        checkContinuousSpeech.setChecked(continuousSpeech);
        
	} //end onCreate
	
	/**
	 * Each checkbox listener of this kind stores the new state under its key and commits at once,
	 * so the change is written even if the screen is left right away.
	 */
	protected android.widget.CompoundButton.OnCheckedChangeListener fullScreenEditListener
    = new android.widget.CompoundButton.OnCheckedChangeListener() {
   
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
       preferencesEditor.putBoolean("FullScreenEdit", isChecked);
       preferencesEditor.commit();
   }
};

protected android.widget.CompoundButton.OnCheckedChangeListener categoryStartUpListener
            = new android.widget.CompoundButton.OnCheckedChangeListener() {

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	preferencesEditor.putBoolean("CategoryStartUp", isChecked);
	preferencesEditor.commit();
	
	}
};

protected android.widget.CompoundButton.OnCheckedChangeListener linedNotepadListener
            = new android.widget.CompoundButton.OnCheckedChangeListener() {
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       preferencesEditor.putBoolean("LinedNotepad", isChecked);
       preferencesEditor.commit();
   }
 };

 protected android.widget.CompoundButton.OnCheckedChangeListener rememberPasswordListener
            = new android.widget.CompoundButton.OnCheckedChangeListener() {
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
   }
 };

 protected android.widget.CompoundButton.OnCheckedChangeListener noteCountListener
            = new android.widget.CompoundButton.OnCheckedChangeListener() {
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       preferencesEditor.putBoolean("NoteCount", isChecked);
       preferencesEditor.commit();
   }
 };

 /**
  * Besides saving the flag, this shows or hides the timeout row so it follows the box as it is
  * toggled.
  */
 protected android.widget.CompoundButton.OnCheckedChangeListener continuousSpeechListener
             = new android.widget.CompoundButton.OnCheckedChangeListener() {
     @Override
     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         
         if (isChecked) {
          layoutContinuousSpeechTimeOut.setVisibility(View.VISIBLE);
         } else {
          layoutContinuousSpeechTimeOut.setVisibility(View.GONE);
         }
         
         preferencesEditor.putBoolean("CountinuousSpeech", isChecked);
         preferencesEditor.commit();
     }
   };
   
   protected OnClickListener backUpListener = new OnClickListener() {
    
    @Override
    public void onClick(View v) {
    }
 };
   
   protected OnClickListener rateListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
    }
   };
   
   /**
    * Lists every locale the runtime reports. Tapping one saves it and closes the dialog, while OK
    * and Cancel only dismiss it, because by then any choice has already been committed.
    */
   protected OnClickListener languageListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
    	
    	final Dialog dialog = new Dialog(context);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.dialog_choose_alternate);
    	dialog.show();
    	
    	ListView list = (ListView) dialog.findViewById(R.id.listViewAlternatives);
        LinearLayout bottom = (LinearLayout) dialog.findViewById(R.id.lltBottom);
        bottom.setVisibility(View.GONE);
    	
    	// The same array goes to the adapter and is read in the click handler, so a tapped
    	// position indexes the matching Locale directly.
    	final Locale[] locales = Locale.getAvailableLocales();
    	
    	LocaleAdapter adapter = new LocaleAdapter(locales);
    	list.setAdapter(adapter);
    	
    	list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				
				String countryCode = locales[position].getCountry();
	       		Log.i("Country", ""+countryCode);
	       		String language = locales[position].getLanguage();
	       		Log.i("Language", ""+language);
	       		
	       		// Opens the same "Settings" file again through local variables that shadow the
	       		// activity's fields, so the write lands in the same store.
	       		SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	       		Editor preferencesEditor = preferences.edit();
	       		
	       		// The key is language first, then country, as RecognizerIntent.EXTRA_LANGUAGE
	       		// takes it: Locale.US gives "en-US". A locale with no country gives "en-".
	       		// LocaleAdapter builds the same format to highlight the stored choice.
	       		String key = language+"-"+countryCode;
	       		
	       		Log.i("key", key);
	       		
	       		// Stored under the key "English", which LocaleAdapter reads as the current
	       		// selection and the note editors as the recognition language.
	       		preferencesEditor.putString("English", key);
	       		preferencesEditor.commit();
	       		
	       		// Closing here means one tap both chooses and confirms. The highlight is
	       		// recomputed only when a new LocaleAdapter is built the next time the dialog
	       		// opens.
	       		dialog.dismiss();
			}
        });
    	
    	Button btnOk = (Button) dialog.findViewById(R.id.buttonOK);
    	btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
    	btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    }
   };
   
   protected OnClickListener themeListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
     
    }
   };
   
   protected OnClickListener masterPasswordListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
       Intent intent = new Intent(ActivitySettings.this, ActivitySetPassword.class);
       ActivitySettings.this.startActivity(intent);
    }
   };
   
   protected OnClickListener noOpListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
     
    }
   };
   
   protected OnClickListener quickNoteTimeOutListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      
    }
   };
   
   protected OnClickListener continuousSpeechTimeOutListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
     // Builds the continuous speech timeout dialog. The label follows the bar while it is dragged,
     // but the value is stored only when the user lets go.
     final Dialog dialog = new Dialog(ActivitySettings.this);
     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
     dialog.setContentView(R.layout.dialog_time_count);
     dialog.show();
     
     final TextView textViewSelectedTime = (TextView) dialog.findViewById(R.id.textViewSelectedTime);
     
     // seek bar progress is the timeout in seconds above the 5 second minimum
     int selectedTime = (preferences.getInt("TimeCount", 5000)/1000 - 5);
     Log.i("timecount", selectedTime+"");
     // With nothing stored, the default 5000 gives 5000/1000 - 5 = 0, so the bar starts at its
     // left end and the label reads "5 seconds". A stored 8000 gives progress 3 and "8 seconds".
     textViewSelectedTime.setText((selectedTime+5)+" seconds");
     
     final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
     // Progress is set before the maximum. setMax(5) then limits the bar to 0..5, which is 5 to 10
     // seconds, and cuts any higher progress down to 5.
     seekBar.setProgress(selectedTime);
     seekBar.setMax(5);
     
     seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
             
           // Reverses the mapping: progress 3 becomes (3 + 5) * 1000 = 8000, in the same
           // milliseconds that the TimeCount key holds.
           timeCount = (seekBar.getProgress()+5)*1000;
             Log.i("Settings", "OnStopTrackingTouch SelectedTimeCount = "+timeCount);
             
             preferencesEditor.putInt("TimeCount", timeCount);
             preferencesEditor.commit();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {

         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress,
                 boolean fromUser) {
             Log.i("Settings", "SelectedTimeCount = "+progress);
             // Only refreshes the label; dragging without releasing saves nothing.
             textViewSelectedTime.setText((progress+5)+" seconds");
         }
     });
     
    }
   };
   
   /**
    * Caches one row's views in the row's tag, so getView skips findViewById when a row is
    * recycled.
    */
   final class ViewHolder {
    
    RadioButton radioButton;
    TextView    titleText;
    RelativeLayout background;
   }
   
   /**
    * Lists the given locales by display name and shades the row whose language-country key matches
    * the saved choice.
    */
   final class LocaleAdapter extends BaseAdapter {

    Locale[] locales;
    
    public LocaleAdapter(Locale[] locales) {
     this.locales = locales;
     // Read once per adapter, with "en-US" when nothing has been saved yet. The dialog builds a
     // new adapter each time it opens, so a new pick shows up the next time.
     selectedLocale = preferences.getString("English", "en-US");
    }
    
    @Override
    public int getCount() {
     return locales.length;
    }

    @Override
    public Object getItem(int position) {
     // Returns the position rather than the Locale; the click handler indexes the locale array
     // directly instead.
     return position;
    }

    @Override
    public long getItemId(int position) {
     return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
     // A null view means a new row must be inflated; otherwise the recycled row's holder is taken
     // back from its tag.
     if (view == null) {
         LayoutInflater inflater = LayoutInflater.from(context);
         view = inflater.inflate(R.layout.dialog_list_layout_choose_alternate, null);
         holder = new ViewHolder();
         holder.titleText = (TextView)view.findViewById(R.id.textViewSeggestedText);
         holder.radioButton = (RadioButton)view.findViewById(R.id.radioButtonSelected);
         holder.background = (RelativeLayout)view.findViewById(R.id.rltBack);
         
         view.setTag(holder);
      } else {
       holder = (ViewHolder)view.getTag();
      }

     holder.titleText.setText(locales[position].getDisplayName());
     // Radio buttons stay hidden; the selection is shown by the background colour instead.
     holder.radioButton.setVisibility(View.GONE);
     
     Log.i("ActivitySettings", "displayName = "+locales[position].getDisplayName());
     
     // Built in the same language-country order as the key saved by the language dialog.
     String lc = locales[position].getLanguage()+"-"+locales[position].getCountry();
     
     Log.i("ActivitySettings", "lc = "+lc);
     Log.i("ActivitySettings", "selectedLocale = "+selectedLocale);
     
     // Compared case-insensitively. A locale with no country yields a key like "fr-", which
     // matches only a saved "fr-".
     if (lc.equalsIgnoreCase(selectedLocale)) {
      Log.e("ActivitySettings", "lc = "+lc);
      Log.e("ActivitySettings", "selectedLocale = "+selectedLocale);
      
      // Both branches set a colour because a recycled row may still carry the grey highlight from
      // another locale.
      holder.background.setBackgroundColor(Color.parseColor("#6E6E6E"));
     } else {
      holder.background.setBackgroundColor(Color.parseColor("#FFFFFF"));
     }
     
     return view;
    }
   }
}
