/*
 * Animates a bitmap over a fixed interval, moving it from its start rectangle to a final rectangle
 * and turning it from a start angle to a final angle. recalculateMetrix records the canvas start
 * position and precomputes per-edge differences. Each updateState call turns elapsed time into
 * progress from 0 to 1, optionally eases it, and rewrites the destination rectangle and angle from
 * those differences. At the end of an interval the animation runs backwards (oscillation),
 * restarts (repeat), or stops and notifies the owner.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Rect;

import com.solletia.ecotales.forest.support.suParams;
import com.solletia.ecotales.forest.support.suXML;

public class DOMovingObject extends DOBitmap {

	// VARIABLES
	public Rect					grFinalPosScene;									//	Final position in scene coordinates
	public Rect					grFinalPosCanvas;									//	Final position in canvas coordinates
	public Rect					grOrigPosCanvas;									//	Original position in canvas coordinates
	private float				gnAcceleration;
	private int					gnRotationStart;
	private int					gnRotationFinish;
	private int					gnDiffRotation;
	private float				gnRotationAcceleration;
	private float				gnInterval;
	private boolean				gbRepeat;
	private boolean				gbOscilation;	
	private float				gnAnimRunningTime = 0f;								// Animation running time in milliseconds
	private int					gnDiffLeft;
	private int					gnDiffTop;
	private int					gnDiffRight;
	private int					gnDiffBottom;
	private boolean				gbRun = true;
	public boolean				gbPlaySound = false;
	private float				gnProgress;											// Progress of animation between initial state (0) and final state (1)
	private boolean				gbMoveForward = true; 								// Move direction: forward or backward. After each cycle this value changes for oscilation loop 
	
	// CONSTRUCTOR METHODS
	public DOMovingObject( DrawThread irOwner, XmlResourceParser irXLData ) {
		super( irOwner, irXLData );

		if( gnPositionType == suParams.posType_HUD ) {
			grFinalPosScene = suXML.xmlWHToRectHUD( irXLData, "final" );
		} else {
			grFinalPosScene = suXML.xmlWHToRect( irXLData, "final" );
		}
		// The XML acceleration is mapped to a curve control point: 0 gives 0.5 (linear), 100 gives
		// 0 (starts slow) and -100 gives 1 (starts fast).
		gnAcceleration = irXLData.getAttributeIntValue( null, "acceleration", 0 ) / -200f + 0.5f;
		gnRotationStart = irXLData.getAttributeIntValue( null, "rotation", 0 );
		gnRotationFinish = irXLData.getAttributeIntValue( null, "finalRotation", 0 );
		gnRotationAcceleration = irXLData.getAttributeIntValue( null, "rotationAcceleration", 0 ) / -200f + 0.5f;
		// interval is read in seconds and stored in milliseconds, the unit of gnAnimRunningTime.
		gnInterval = irXLData.getAttributeIntValue( null, "interval", 0 ) * 1000f;
		gbRepeat = irXLData.getAttributeBooleanValue( null, "repeat", false );
		gbOscilation = irXLData.getAttributeBooleanValue( null, "oscilation", false );
		
		InitVars();
	}

	// Copy constructor
	public DOMovingObject( DOMovingObject irCopySource ) {
		super( irCopySource );

		// The final rectangle is copied so the clone can be repositioned on its own. The rotation
		// difference and the start rectangle are rebuilt in InitVars.
		grFinalPosScene = new Rect( irCopySource.grFinalPosScene );
		gnAcceleration = irCopySource.gnAcceleration;
		gnRotationStart = irCopySource.gnRotationStart;
		gnRotationFinish = irCopySource.gnRotationFinish;
		gnRotationAcceleration = irCopySource.gnRotationAcceleration;
		gnInterval = irCopySource.gnInterval;
		gbRepeat = irCopySource.gbRepeat;
		gbOscilation = irCopySource.gbOscilation;
		
		InitVars();
	}
	
	private void InitVars() {
		gnDiffRotation = gnRotationFinish - gnRotationStart;
		grOrigPosCanvas = new Rect();
	}
	
	// METHODS
	// Quadratic easing curve with the acceleration as the middle control point
	private float getProgressCoef( float inProgress, float inAcceleration ) {

		// With control point 0.5 this reduces to inProgress itself, which is why callers skip it
		// then. Example: progress 0.5 with control 0 gives 0.25.
		return ( 2f * inProgress * ( 1f - inProgress ) * inAcceleration + inProgress * inProgress );		
	}
	
	public void updateState( long inLastFrameDuration ) {
		
		super.updateState( inLastFrameDuration );
		
		if( gbEnabled ) {
			if( gbRun ) {
				
				// Get animation linear progress
				gnProgress = Math.min( gnAnimRunningTime / gnInterval, 1f );
				if( gbMoveForward == false ) {
					
					// If is in the middle of oscilation backward cycle
					gnProgress = 1f - gnProgress;
				}
				if( gnRotationAcceleration != 0.5f ) {
					gnRotationAngle = Math.round( gnRotationStart + gnDiffRotation * getProgressCoef( gnProgress, gnRotationAcceleration ) );
				} else {
					gnRotationAngle = Math.round( gnRotationStart + gnDiffRotation * gnProgress );
				}
				if( gnAcceleration != 0.5f ) {
					gnProgress = getProgressCoef( gnProgress, gnAcceleration );
				} 
				// Positions are rebuilt from grOrigPosCanvas each frame rather than from the
				// current rectangle, so rounding does not build up across frames.
				grDstRectCanvas.left = grOrigPosCanvas.left + Math.round( gnDiffLeft * gnProgress );
				grDstRectCanvas.top = grOrigPosCanvas.top + Math.round( gnDiffTop * gnProgress );
				grDstRectCanvas.right = grOrigPosCanvas.right + Math.round( gnDiffRight * gnProgress );
				grDstRectCanvas.bottom = grOrigPosCanvas.bottom + Math.round( gnDiffBottom  * gnProgress );
				if( gnAnimRunningTime >= gnInterval ) {
					// After a forward leg with oscillation, reset restarts the clock and the
					// forward flag. The flag is then turned backward and sound is suppressed, so
					// sound plays only on forward legs. After the backward leg, repeat restarts
					// the cycle or the animation ends.
					if( gbOscilation && gbMoveForward ) {
						reset();
						gbPlaySound = false;
						// Start new backward moving cycle
						gbMoveForward = false;
					} else if(  gbRepeat ) {
						
						// If the animation should repeat
						reset();
					} else {
						
						// If animation is finished
						gbRun = false;
						grOwner.onEndAnimationEvent( this, 0 );
					}
				}
				if( gbPlaySound ) {
					playSound();
					gbPlaySound = false;					
				}
				// Time is added after the end check, so a freshly reset cycle starts at one
				// frame's duration.
				gnAnimRunningTime += inLastFrameDuration;
			}
		}
	}

	@Override
	public void reset() {
		
		super.reset();
		
		gnAnimRunningTime = 0f;
		gbRun = true;				// Run animation again
		gbMoveForward = true;		// Start to move on forward direction
		gbPlaySound = true;			// Play sound for animation each forward cycle
	}
	
	public void recalculateFinalPos() {
	
		gnDiffLeft = grFinalPosCanvas.left - grOrigPosCanvas.left;
		gnDiffTop = grFinalPosCanvas.top - grOrigPosCanvas.top;
		gnDiffRight = grFinalPosCanvas.right - grOrigPosCanvas.right;
		gnDiffBottom = grFinalPosCanvas.bottom - grOrigPosCanvas.bottom;
		
	}
	
	@Override
	public void recalculateMetrix() {
		
		super.recalculateMetrix();
	
		if( gnPositionType == suParams.posType_HUD ) {
			grFinalPosCanvas = grOwner.sceneToCanvasRectHUD( grFinalPosScene );
		} else {
			grFinalPosCanvas = grOwner.sceneToCanvasRect( grFinalPosScene );
		}
		// The start rectangle is copied from the freshly computed destination before any frame
		// moves it, giving a fixed base for the differences.
		grOrigPosCanvas.left = grDstRectCanvas.left;
		grOrigPosCanvas.top = grDstRectCanvas.top;
		grOrigPosCanvas.right = grDstRectCanvas.right;
		grOrigPosCanvas.bottom = grDstRectCanvas.bottom;
		recalculateFinalPos();
	}			
}
