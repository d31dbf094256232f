/*
 * Builds a timed frame animation from an XML item in which each frame position can hold several
 * drawables drawn together. The constructor reads the timing attributes, then pulls frame and
 * emptyframe tags from the parser into numbered slots until the item's closing tag. updateState
 * moves the slot index forward each time the summed update durations reach the frame duration, and
 * doDraw paints every drawable in the current slot. A negative slot index acts as a start delay:
 * it counts up toward zero, and nothing is drawn until it gets there.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;

import com.solletia.ecotales.forest.support.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DOMultiAnimation extends DrawableObject {

	
	private final static String TAG = "DOMultiAnimation";
	
	/**
	 * Outer list is indexed by frame position, so slot 0 holds index 1; a slot may be empty or may
	 * contain null entries from emptyframe tags.
	 */
	public List<List<DOSimpleDrawable>> grBitmapList;
	protected int gnCurrentFrame;
	protected long gnLastFrameTime;
	protected long gnFrameDuration;
	private int gnStartDelay;
	private boolean gbRepeat;
	private boolean gbRun;
	private boolean gbPlaySound;
	
	
	public DOMultiAnimation(DrawThread irOwner, XmlResourceParser irXLData,long inSceneFrameDefaultDuration) {
		super(irOwner, irXLData);
		Log.d(TAG, "DOMultiAnimation, ID: " + gsID);
		grBitmapList = new ArrayList<List<DOSimpleDrawable>>();
		gnLastFrameTime = 0;
		gnFrameDuration = 100000;
		gbRun = true;
		gbPlaySound = true;

		/*=========================
		 * Get new attributes
		 *=========================*/
		gbRepeat = irXLData.getAttributeBooleanValue(null, "repeat", true);
		gnStartDelay = irXLData.getAttributeIntValue(null, "startDelay", 0); // in frames  
		// Starting below zero delays the first visible frame: with startDelay 2 the index goes -2,
		// -1, 0, so two frame durations pass with nothing drawn.
		gnCurrentFrame = -1 * gnStartDelay;
		// Scaled by 1000, so 80 becomes 80000, which is compared against the summed
		// inLastFrameDuration values in updateState; a value of 0 or a missing attribute falls
		// back to the scene default.
		gnFrameDuration = irXLData.getAttributeIntValue(null, "animFrameDuration", 0)*1000L;
		if (gnFrameDuration == 0){
			gnFrameDuration = inSceneFrameDefaultDuration;
		}
		/*=========================
		 * Parse content
		 *=========================*/
		DOSimpleDrawable rFrame;
		int eventType;
        try {
			eventType = irXLData.getEventType();
			// Found end document go out
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// The name is only used inside the tag cases, where the parser supplies one.
				String name = irXLData.getName();
		        switch (eventType)  {
	        	case XmlPullParser.START_TAG:
	        		if (name.equals("frame")){
	        			String frameIndex = irXLData.getAttributeValue(null, "index");
		        		rFrame = new DOSimpleDrawable(irOwner, irXLData);
		        		// Sides left at -1 in the frame's own XML take this animation's scene
		        		// rectangle.
		        		rFrame.correctDstRectScene(grDstRectScene);
		        		addFrame(frameIndex,rFrame,irXLData);
	                }else if(name.equals("emptyframe")){
	        			String frameIndex = irXLData.getAttributeValue(null, "index");
						addFrame(frameIndex,null,irXLData);
	        		}
		            break;      
		         case XmlPullParser.END_TAG:
	            	if (name.equals("item")){
		                // Returning here leaves the parser on the item's end tag, so the caller
		                // continues after this item.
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
	
	/**
	 * Add existing frame at specific index position in animation. 
	 * Index start with 1.
	 */
	public void addFrame(int index, DOSimpleDrawable irFrame, XmlResourceParser irXLData){
		// Indexes below 1 are logged with the frame's drawable name and dropped.
		if(index<1){
			Log.e(TAG, "addFrame, index less then 1 or missing for frame " + irXLData.getAttributeValue(null, "drawable"));
			return;
		}
		
		List<DOSimpleDrawable> rFrameList = null;
		if(index <= grBitmapList.size()){
			rFrameList = grBitmapList.get(index-1);
		} else {
			// Appends empty slots until the list is index long, and the last one created is the
			// target. With 1 slot and index 3, slots 2 and 3 are added, the frame goes into slot
			// 3, and slot 2 stays empty.
			for(int i=grBitmapList.size();i < index;i++ ){
				rFrameList = new ArrayList<DOSimpleDrawable>();
				grBitmapList.add(rFrameList);
			}
		}
		rFrameList.add(irFrame);
	}

	/**
	 * Add existing frame at specific index positions in animation. 
	 * Indexes may be comma separated indexes or index range in form "1-4" or combination of both
	 * Index start with 1.
	 */
	public void addFrame(String indexes, DOSimpleDrawable irFrame, XmlResourceParser irXLData){
		
		// "1,3-5" expands to 1, 3, 4 and 5, and every listed position receives the same drawable
		// instance.
		String rIndexes[] = indexes.split(",");
		for(String rIndexesEl:rIndexes){
			String rIndexRange[] = rIndexesEl.split("-");
			int rnCnt = rIndexRange.length;
			if(rnCnt==1){
				addFrame(Integer.valueOf(rIndexRange[0]),irFrame,irXLData);
			} else {
				for(int i = Integer.valueOf(rIndexRange[0]);i <= Integer.valueOf(rIndexRange[1]) ;i++){
					addFrame(i,irFrame,irXLData);					
				}
			}
			
		}
	}

	
	
	
	/**
	 * Sound plays once, on the first enabled update after construction or reset. With repeat, the
	 * index wraps to 0 after the last slot. Without it, a 4-slot animation stops at index 3, stops
	 * running and reports the end to the owner. Elapsed time is zeroed rather than reduced, so any
	 * time beyond the frame duration is dropped.
	 */
	@Override
	public void updateState(long inLastFrameDuration) {
		if(gbRun && gbEnabled){
			if(gbPlaySound){
				playSound();
				gbPlaySound = false;
			}
			gnLastFrameTime += inLastFrameDuration;
			if( gnLastFrameTime >= gnFrameDuration){
				gnCurrentFrame++;
				if(gbRepeat){
					if(gnCurrentFrame >= grBitmapList.size()){
						gnCurrentFrame = 0;
					}
				} else {
					if(gnCurrentFrame >= (grBitmapList.size()-1)){
						gnCurrentFrame = grBitmapList.size()-1;
						gbRun = false;
						grOwner.onEndAnimationEvent(this, gnFrameDuration);
					}
				}
				gnLastFrameTime = 0;
			}
		}
	}

	/**
	 * Null entries and empty slots draw nothing; during the start delay the index is negative and
	 * no slot is read.
	 */
	@Override
	public void doDraw(Canvas irCanvas) {
		if(gnCurrentFrame >= 0){
			List<DOSimpleDrawable> rFrameList = grBitmapList.get(gnCurrentFrame);
			for(DOSimpleDrawable rFrame:rFrameList){
				if (rFrame != null){
					rFrame.doDraw(irCanvas);
				}
			}
		}
	}
	
	/**
	 * A drawable placed at several positions is recalculated once for each position.
	 */
	@Override 
	public void recalculateMetrix(){
		super.recalculateMetrix();
		for(List<DOSimpleDrawable> rFrameList:grBitmapList ){
			for(DOSimpleDrawable rFrame:rFrameList){
				if(rFrame != null){
					rFrame.recalculateMetrix();
				}
			}
		}
	}
	/**
	 * Restores the start delay and re-arms the sound; gbEnabled is left unchanged.
	 */
	@Override
	public void reset(){
		gnCurrentFrame = -1 * gnStartDelay;
		gnLastFrameTime = 0;
		gbRun = true;
		gbPlaySound = true;
	}

}
