/*
 * Lets the user pick a rating of one to five stars and submit it. Star taps update gnStars and
 * redraw the row through showStars. Once a star is chosen, the rate button records the rating
 * through suRateDialog and marks the dialog as not to be shown again. It then returns RESULT_OK
 * with the count in the launching intent's rateStars extra. The chosen count survives recreation
 * through the saved instance state, under the same key.
 */
package com.solletia.ecotales.forest.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solletia.ecotales.forest.R;
import com.solletia.ecotales.forest.support.suRateDialog;

public class DialogRateActivity extends Activity {

	private ImageView imgStar1;
	private ImageView imgStar2;
	private ImageView imgStar3;
	private ImageView imgStar4;
	private ImageView imgStar5;
	private ImageView btnRate;
	
	/**
	 * Selected star count: 0 means nothing is picked yet, and 1 to 5 follow a tap. The rate button
	 * only acts when it is above zero.
	 */
	private int			gnStars = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle irSavedInstanceState ) {
        super.onCreate( irSavedInstanceState );
        setContentView( R.layout.dialog_rate_activity );

        imgStar1 =  ( ImageView ) findViewById( R.id.imgStar1 );			        
        imgStar2 =  ( ImageView ) findViewById( R.id.imgStar2 );			        
        imgStar3 =  ( ImageView ) findViewById( R.id.imgStar3 );			        
        imgStar4 =  ( ImageView ) findViewById( R.id.imgStar4 );			        
        imgStar5 =  ( ImageView ) findViewById( R.id.imgStar5 );			        
        btnRate =  ( ImageView ) findViewById( R.id.btnRate );			        

        // Only a recreated activity has a saved count to restore. A fresh start keeps zero and
        // leaves the star images as the layout defines them.
        if( irSavedInstanceState != null ) {
	        gnStars = irSavedInstanceState.getInt( "rateStars", 0 );
	        showStars( gnStars );    	        	
        }    	        
    }	
	
    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        
        // Uses the same key that onCreate reads back, so a rotation keeps the selection.
        outState.putInt( "rateStars", gnStars );
    }	
	
    /**
     * Each star sets the count to its own position rather than toggling, so tapping star 3 after
     * star 5 lowers the rating to 3.
     */
    public void onClick( View irAnchor ) {

    	switch( irAnchor.getId() ) {
	    	case R.id.imgStar1 :
				gnStars = 1;   				
    			showStars( gnStars );
    			break;
	    	case R.id.imgStar2 :
				gnStars = 2;   				
    			showStars( gnStars );
    			break;
	    	case R.id.imgStar3 :
				gnStars = 3;   				
    			showStars( gnStars );
    			break;
	    	case R.id.imgStar4 :
				gnStars = 4;   				
    			showStars( gnStars );
    			break;
	    	case R.id.imgStar5 :
				gnStars = 5;   				
    			showStars( gnStars );
				break;
	    	case R.id.btnRate :
    			// Submission is ignored until a star is picked, so this path never returns a zero
    			// rating.
    			if( gnStars > 0 ) {
	    			Intent			lrIntent;
	    			
	    			// The launching intent is reused as the result data and carries the count back
	    			// to the caller under rateStars.
	    			lrIntent = getIntent();
	    			suRateDialog.setNeverShowAgain( this );
	    			suRateDialog.saveRateToSend( this, gnStars );
	    			lrIntent.putExtra( "rateStars", gnStars );
	    			setResult( RESULT_OK, lrIntent );			
	    			finish();
    			}
	    		break;
    	}
    }
    
    /**
     * Paints stars 1 to inStars active and the rest faded; for example, 3 gives three active stars
     * and two faded ones. Values outside 0 to 5 change nothing.
     */
    private void showStars( int inStars ) {
    	
    	switch( inStars ) {
	    	case 0 :
				imgStar1.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar2.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar3.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar4.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar5.setImageResource( R.drawable.dialog_star_fade );
	    		break;
	    	case 1 :
				imgStar1.setImageResource( R.drawable.dialog_star_active );			        
				imgStar2.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar3.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar4.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar5.setImageResource( R.drawable.dialog_star_fade );
	    		break;
	    	case 2 :
				imgStar1.setImageResource( R.drawable.dialog_star_active );			        
				imgStar2.setImageResource( R.drawable.dialog_star_active );			        
				imgStar3.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar4.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar5.setImageResource( R.drawable.dialog_star_fade );
	    		break;
	    	case 3 :
				imgStar1.setImageResource( R.drawable.dialog_star_active );			        
				imgStar2.setImageResource( R.drawable.dialog_star_active );			        
				imgStar3.setImageResource( R.drawable.dialog_star_active );			        
				imgStar4.setImageResource( R.drawable.dialog_star_fade );			        
				imgStar5.setImageResource( R.drawable.dialog_star_fade );
	    		break;
	    	case 4 :
				imgStar1.setImageResource( R.drawable.dialog_star_active );			        
				imgStar2.setImageResource( R.drawable.dialog_star_active );			        
				imgStar3.setImageResource( R.drawable.dialog_star_active );			        
				imgStar4.setImageResource( R.drawable.dialog_star_active );			        
				imgStar5.setImageResource( R.drawable.dialog_star_fade );
	    		break;
	    	case 5 :
				imgStar1.setImageResource( R.drawable.dialog_star_active );			        
				imgStar2.setImageResource( R.drawable.dialog_star_active );			        
				imgStar3.setImageResource( R.drawable.dialog_star_active );			        
				imgStar4.setImageResource( R.drawable.dialog_star_active );			        
				imgStar5.setImageResource( R.drawable.dialog_star_active ); 
	    		break;
    		default :
    			break;
    	}
    	
		// The rate button switches to its rate image once any star is picked. With zero it keeps
		// whatever image it already has.
		if( inStars > 0 ) {
			btnRate.setImageResource( R.drawable.dialog_btn_rate );		
		}
    }
}
