/*
 * Plays a sequence of single drawables, one per frame, taken from the frame and emptyframe tags of
 * an XML item or copied from another instance. updateState moves the frame index forward each time
 * the summed update durations reach the frame duration, then wraps or stops at the last frame.
 * doDraw draws the drawable at that index. Playback begins at frame 0, with no start delay.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DOSimpleAnimation extends DrawableObject {

	public List<DOSimpleDrawable> grBitmapList;
	protected int gnCurrentFrame;
	protected long gnLastFrameTime;
	protected long gnFrameDuration;
	private boolean gbRepeat;
	private boolean gbRun;
	private boolean gbPlaySound;
	
	/**
	 * Copies repeat and frame duration, and duplicates each frame through DOSimpleDrawable's copy
	 * constructor. Playback state starts fresh at frame 0 rather than at the source's current
	 * frame.
	 */
	public DOSimpleAnimation(DOSimpleAnimation irSource) {
		super(irSource);
		grBitmapList = new ArrayList<DOSimpleDrawable>();
		gnCurrentFrame = 0;
		gnLastFrameTime = 0;
		gnFrameDuration = 100000;
		gbRun = true;
		gbPlaySound = true;
		
		
		gbRepeat = irSource.gbRepeat;
		gnFrameDuration = irSource.gnFrameDuration;
		/*=========================
		 * Add copy of frames.
		 *=========================*/
		for (DOSimpleDrawable rFrameSource:irSource.grBitmapList){
			DOSimpleDrawable rFrame = new DOSimpleDrawable(rFrameSource);
			addFrame(rFrame);
		}
	}
	
	public DOSimpleAnimation(DrawThread irOwner, XmlResourceParser irXLData,long inSceneFrameDefaultDuration) {
		super(irOwner, irXLData);
		grBitmapList = new ArrayList<DOSimpleDrawable>();
		gnCurrentFrame = 0;
		gnLastFrameTime = 0;
		gnFrameDuration = 100000;
		gbRun = true;
		gbPlaySound = true;

		/*=========================
		 * Get new attributes
		 *=========================*/
		gbRepeat = irXLData.getAttributeBooleanValue(null, "repeat", true);
		// Attribute scaled by 1000, so 80 becomes 80000; a value of 0 or a missing attribute uses
		// the scene default passed in.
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
				String name = irXLData.getName();
		        switch (eventType)  {
	        	case XmlPullParser.START_TAG:
	        		if (name.equals("frame")){
		        		rFrame = new DOSimpleDrawable(irOwner, irXLData);
		        		rFrame.correctDstRectScene(grDstRectScene);
		        		addFrame(rFrame);
	                }else if(name.equals("emptyframe")){
						// A null keeps that frame's time slot but draws nothing.
						addFrame(null);
	        		}
		            break;      
		         case XmlPullParser.END_TAG:
	            	// Returning on the item's end tag leaves the parser there for the caller.
	            	if (name.equals("item")){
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

	/**
	 * Without repeat, a 4-frame animation stops at index 3 and reports the end to the owner along
	 * with the frame duration. Once gbRun is false, later calls do nothing until reset.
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
					if(gnCurrentFrame >= grBitmapList.size()-1){
						gnCurrentFrame = grBitmapList.size()-1;
						gbRun = false;
						grOwner.onEndAnimationEvent(this, gnFrameDuration);
					}
				}
				// Zeroing instead of subtracting drops any time beyond the frame duration.
				gnLastFrameTime = 0;
			}
		}
	}

	@Override
	public void doDraw(Canvas irCanvas) {
		
		// Draws whichever index updateState left; a null frame from an emptyframe tag is skipped.
		DOSimpleDrawable rFrame = grBitmapList.get(gnCurrentFrame);
		if (rFrame != null){
			rFrame.doDraw(irCanvas);
		}
	}
	
	@Override 
	public void recalculateMetrix(){
		super.recalculateMetrix();
		for(DOSimpleDrawable rItem : grBitmapList ){
			if(rItem != null){
				rItem.recalculateMetrix();
			}
		}
		
	}
	@Override
	public void reset(){
		gnCurrentFrame = 0;
		gnLastFrameTime = 0;
		gbRun = true;
		gbPlaySound = true;
		// Unlike the multi-drawable animation's reset, this one also re-enables the object.
		gbEnabled = true;
	}

}
