/*
 * Collects a free-text message in a dialog-styled screen. Pressing the send button stores the
 * typed text through suRateDialog, reports RESULT_OK to the caller and closes.
 */
package com.solletia.ecotales.forest.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solletia.ecotales.forest.R;
import com.solletia.ecotales.forest.support.suRateDialog;

public class DialogMessageActivity extends Activity {

	private EditText editMessage;	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle irSavedInstanceState ) {
        super.onCreate( irSavedInstanceState );
        setContentView( R.layout.dialog_message_activity );

        editMessage = ( EditText ) findViewById( R.id.editMessage );
    }	
	
    /**
     * Only the send button acts. A click from any other view is ignored and leaves the screen open
     * with no result set.
     */
    public void onClick( View irAnchor ) {

    	if( irAnchor.getId() == R.id.btnSend ) {
	    	String			lsMessage;

	    	lsMessage = editMessage.getText().toString();
	    	suRateDialog.saveMessageToSend( this, lsMessage );
			setResult( RESULT_OK );			
			finish();
    	}
    }	
}
