/*
 * Shows a fixed dialog layout whose rate button closes the screen with RESULT_OK, so the launching
 * activity decides what happens next.
 */
package com.solletia.ecotales.forest.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solletia.ecotales.forest.R;

public class DialogPlayActivity extends Activity {
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle irSavedInstanceState ) {
        super.onCreate( irSavedInstanceState );
        setContentView( R.layout.dialog_play_activity );
    }
    
    /**
     * Clicks from any view other than the rate button do nothing.
     */
    public void onClick( View irAnchor ) {
    	
    	if( irAnchor.getId() == R.id.btnRate ) {
			setResult( RESULT_OK );			
			finish();
    	}    	
    }
}
