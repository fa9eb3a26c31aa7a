/*
 * Shows the static help screen by inflating the help layout when the activity is created.
 */
package com.lansalix.to.text.note;

import android.app.Activity;
import android.os.Bundle;

public class ActivityHelp extends Activity {
      
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);	    
    }
    
}
