package com.belritix.bogr;

import android.app.Activity;
import android.os.Bundle;

public class ComicsActivity extends Activity 
{
    /** Called when the activity is first created. */
	 @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        // The superclass onCreate must run before the layout is set.
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.comics);
	    }
}
