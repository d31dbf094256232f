/*
 * Draws one bitmap from a scene description, optionally with alpha, rotation about a given or
 * default pivot, horizontal mirroring and a centred text label. The XML constructor reads these
 * settings and loads the bitmap through the owning DrawThread. recalculateMetrix turns the scene
 * pivot into canvas coordinates. doDraw applies the transforms around the superclass's canvas
 * rectangle, shifted by the owner's global left offset. The copy constructor shares the source's
 * bitmap and pivot Point objects rather than duplicating them.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.solletia.ecotales.forest.support.Log;

public class DOBitmap extends DrawableObject {

	// STATIC VARIABLES
	private final static String			TAG = "DOBitmap";
	
	// VARIABLES
	// Graphics
	public Bitmap				grBitmap;
	
	private Point				grRotationCenterScene;									// Position in the scene, where rotation should be held
	private Point				grRotationCenterCanvas;									// Position in the canvas, where rotation should be held
	public Rect					grRect;													// Rectangle, where to draw a bitmap on canvas
	public Paint				grPaint;
	
	public int					gnRotationAngle;										// Angle, in that object should be drawn
	public String				gsBmpName;
	public int					gnAlpha;
	public boolean				gbFlipVert = false;										// Image should be mirrored horizontally
	public String				gsLabel;												// Word drawn over the image, in the platform's default font
	private Paint				grLabelPaint;

	// CONSTRUCTOR METHODS
	public DOBitmap( DrawThread irOwner, XmlResourceParser irXLData ) {
		super( irOwner, irXLData );
    	
		gsBmpName = irXLData.getAttributeValue( null, "drawable" );
		grBitmap = irOwner.decodeBitmap( gsBmpName, gbNeverDestroy );
		gnRotationAngle = irXLData.getAttributeIntValue( null, "angle", 0 );
		grRotationCenterScene = new Point();
		// A pivot x of -1 means no pivot was given. recalculateMetrix then skips the conversion,
		// and doDraw rotates around the centre of the destination rectangle.
		grRotationCenterScene.x = irXLData.getAttributeIntValue( null, "rotationCenterX", -1 );
		grRotationCenterScene.y = irXLData.getAttributeIntValue( null, "rotationCenterY", -1 );
		gbFlipVert = irXLData.getAttributeBooleanValue( null, "flipVert", false );
		gnAlpha = irXLData.getAttributeIntValue( null, "alpha", -1 );
		gsLabel = irXLData.getAttributeValue( null, "label" );

		initVars();
    }
	
	public DOBitmap( DOBitmap irSource ) {
		super( irSource );
		gsBmpName = irSource.gsBmpName;
		grBitmap = irSource.grBitmap;
		gnRotationAngle = irSource.gnRotationAngle;
		grRotationCenterScene = irSource.grRotationCenterScene;
		grRotationCenterCanvas = irSource.grRotationCenterCanvas;
		gbFlipVert = irSource.gbFlipVert;
		gnAlpha = irSource.gnAlpha;
		gsLabel = irSource.gsLabel;
		
		initVars();
	}	
	
	private void initVars() {
		
		grRect = new Rect();
		// A paint is created only for an explicit alpha. Otherwise grPaint stays null and the
		// bitmap is drawn without a paint.
		if( gnAlpha > -1 ) {
			grPaint = new Paint();
			grPaint.setAlpha( gnAlpha );
		}
		if( gsLabel != null ) {
			grLabelPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			grLabelPaint.setTextAlign( Paint.Align.CENTER );
			grLabelPaint.setColor( Color.rgb( 33, 33, 33 ) );
		}
	}
		
	// METHODS
	@Override
	public void doDraw( Canvas irCanvas ) {
		
		super.doDraw( irCanvas );
		// The canvas is saved only when a transform will be applied, matching the conditional
		// restore below so save and restore stay paired.
		if( gbFlipVert || gnRotationAngle != 0 ) {
			irCanvas.save();
		}
		if( gnRotationAngle != 0 ) {
			if( grRotationCenterCanvas == null ) {
				
				// If no position defined, use center of destination area
				irCanvas.rotate( gnRotationAngle, grDstRectCanvas.exactCenterX() + grOwner.gnGlobalOffsetLeft, grDstRectCanvas.exactCenterY() );
			} else {
				irCanvas.rotate( gnRotationAngle, grRotationCenterCanvas.x + grOwner.gnGlobalOffsetLeft, grRotationCenterCanvas.y );
			}
		}		
		
		// Mirroring scales x by -1, so the target rectangle is given in negated coordinates with
		// its edges swapped to keep left below right. A rectangle 10..50 with offset 0 becomes
		// -50..-10, which the scale maps back onto 10..50, drawn reversed.
		if( gbFlipVert ) {
			
			irCanvas.scale( -1f, 1f );
			grRect.right = ( grDstRectCanvas.left + grOwner.gnGlobalOffsetLeft ) * -1;
			grRect.left = ( grDstRectCanvas.right + grOwner.gnGlobalOffsetLeft ) * -1;
		} else {
			grRect.left = grDstRectCanvas.left + grOwner.gnGlobalOffsetLeft;
			grRect.right = grDstRectCanvas.right + grOwner.gnGlobalOffsetLeft;
		}
		grRect.top = grDstRectCanvas.top;
		grRect.bottom = grDstRectCanvas.bottom;
		if( grBitmap == null ) {
			Log.e( TAG, "Bitmap is missing: " + gsBmpName );
		} else {

			irCanvas.drawBitmap( grBitmap, null, grRect, grPaint );	            			
		}
		if( gbFlipVert || gnRotationAngle != 0 ) {
			// Restore previous canvas
			irCanvas.restore();
		}
		// The label is drawn after the restore, so it stays upright and unmirrored even when the
		// bitmap is rotated or flipped.
		if( gsLabel != null ) {

			// The word takes 40% of the image's height, less where it would be wider than the image
			grLabelPaint.setTextSize( grDstRectCanvas.height() * 0.4f );
			float		lnWordWidth = grLabelPaint.measureText( gsLabel );
			// Worked case: a height of 100 gives size 40. If the word then measures 200 against a
			// width of 150 (limit 135), the size becomes 40 × 135 / 200 = 27.
			if( lnWordWidth > grDstRectCanvas.width() * 0.9f ) {
				grLabelPaint.setTextSize( grLabelPaint.getTextSize() * grDstRectCanvas.width() * 0.9f / lnWordWidth );
			}
			drawWord( irCanvas, gsLabel, grDstRectCanvas.exactCenterX() + grOwner.gnGlobalOffsetLeft, grDstRectCanvas.exactCenterY(), grLabelPaint );
		}
	}

	// Draws a word in the platform's default font, centred on the given point
	public static void drawWord( Canvas irCanvas, String isWord, float inCenterX, float inCenterY, Paint irPaint ) {
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline below
		// the centre and centres the glyphs vertically. With ascent -30 and descent 8, the
		// baseline sits 11 below inCenterY.
		irCanvas.drawText( isWord, inCenterX, inCenterY - ( irPaint.ascent() + irPaint.descent() ) / 2, irPaint );
	}
	
	public void updateState( long inLastFrameDuration ) {}	
	
	@Override
	public void reset() {}

	@Override
	public void recalculateMetrix() {
		
		super.recalculateMetrix();
		
		if( grRotationCenterScene.x != -1 ) {
			grRotationCenterCanvas = grOwner.sceneToCanvasPoint( grRotationCenterScene );
		}
	}	
	
	public void saveState( Bundle orBundle ) {
		
		super.saveState( orBundle );
		orBundle.putString( "bmpName", gsBmpName );
		orBundle.putInt( "alpha", gnAlpha );
		orBundle.putInt( "rotationAngle", gnRotationAngle );
		orBundle.putParcelable( "rotationCenterScene", grRotationCenterScene );
		orBundle.putParcelable( "rotationCenterCanvas", grRotationCenterCanvas );
		orBundle.putBoolean( "flipVert", gbFlipVert );
	}	
}
