/*
 * Holds a list of drawables parsed from an XML item and draws them all at once, with no timing, in
 * the order their frame and emptyframe tags appear. The constructor reads entries until the item's
 * end tag. saveState writes one Bundle per entry, and recalculateMetrix passes layout changes down
 * to each non-null entry.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DOMultiDrawable extends DrawableObject {

	protected List<DOSimpleDrawable> grBitmapList;
	
	public DOMultiDrawable(DrawThread irOwner, XmlResourceParser irXLData) {
		super(irOwner, irXLData);
		// drawableCount only sizes the list up front; the list still grows if more entries arrive.
		int lnDrawableCount = irXLData.getAttributeIntValue(null, "drawableCount", 10);

		
		grBitmapList = new ArrayList<DOSimpleDrawable>(lnDrawableCount);
		
		/*=========================
		 * Parse content
		 *=========================*/
		DOSimpleDrawable rFrame;
		int eventType;
        try {
			eventType = irXLData.getEventType();
			// Found end document go out
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = irXLData.getName();
		        switch (eventType)  {
	        	case XmlPullParser.START_TAG:
	        		if (name.equals("frame")){
		        		rFrame = new DOSimpleDrawable(irOwner, irXLData);
		        		rFrame.correctDstRectScene(grDstRectScene);
		        		addFrame(rFrame);
	                }else if(name.equals("emptyframe")){
						// A null keeps a position in the list; that position is skipped when
						// drawing and saved as an empty Bundle.
						addFrame(null);
	        		}
		            break;      
		         case XmlPullParser.END_TAG:
	            	if (name.equals("item")){
		                // Returning on the item's end tag leaves the parser there for the caller.
		                return;
		            }
		            break;
		        }
		        eventType = irXLData.next();	
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	
	public void addFrame(DOSimpleDrawable irFrame){
		grBitmapList.add(irFrame);
	}

	@Override
	public void updateState(long inLastFrameDuration) {
	}

	@Override
	public void doDraw(Canvas irCanvas) {
		// Base drawing runs first; the children are then painted only while gbVisible is set, with
		// later entries drawn over earlier ones.
		super.doDraw(irCanvas);
		if (gbVisible){
			for (DOSimpleDrawable rDrawable:grBitmapList){
				if (rDrawable != null){
					rDrawable.doDraw(irCanvas);
				}
			}
		}
	}

	@Override
	public void reset() {
	}
	
	/*===================================
	 * Persistence
	 *===================================*/

	@Override
	public void saveState(Bundle orBundle){
		super.saveState(orBundle);
		// Stores the subtype constant in the same Bundle as the base state.
		orBundle.putInt("type",type_DOMultiDrawable);
		
		ArrayList<Bundle> rBundleList = new ArrayList<Bundle>(grBitmapList.size());
		for (DOSimpleDrawable rDrawable:grBitmapList){
			Bundle rBundleItem = new Bundle();
			// An empty Bundle stands in for a null entry, so saved positions stay aligned with the
			// list.
			if (rDrawable != null) rDrawable.saveState(rBundleItem);
			rBundleList.add(rBundleItem);
		} 
		orBundle.putParcelableArrayList("bitmapList", rBundleList);
		
	}

    @Override 
    public void recalculateMetrix(){
    	super.recalculateMetrix();
		for(DOSimpleDrawable rFrame:grBitmapList){
			if(rFrame != null){
				rFrame.recalculateMetrix();
			}
		}
    }	

}
