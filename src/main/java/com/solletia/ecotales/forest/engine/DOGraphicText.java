/*
 * Renders a string by copying character cells out of one strip bitmap, with each cell overlaid by
 * the same character in the default font. The XML constructor maps every character of the values
 * attribute to its index and builds one scene-space cell per entry of dimensions.
 * recalculateMetrix scales those cells into bitmap pixels and canvas pixels. setValue stores the
 * text and, for centre alignment, its start offset, and doDraw lays the cells out left to right or
 * from the right edge. setValue measures canvas cells, so recalculateMetrix must run before it.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.solletia.ecotales.forest.support.suParams;
import com.solletia.ecotales.forest.support.suXML;

import java.util.ArrayList;
import java.util.HashMap;

public class DOGraphicText extends DrawableObject {

	// VARIABLES
	// Essentials
	private HashMap<String, Integer>		grValues;									// Text-to-index mapping storage
	public String							gsBmpName;
	private String							gsValue;
	private int								gnAssetWidthScene;
	private int								gnSizeCoef;
	private int								gnTextAlign;
	
	// Graphics
	public Bitmap				grBitmap;
	private ArrayList<Rect>		grDimensionsScene = new ArrayList<Rect>();
	public ArrayList<Rect>		grDimensionsSource = new ArrayList<Rect>();
	public ArrayList<Rect>		grDimensionsCanvas = new ArrayList<Rect>();
	private Paint				grTextPaint;												// Characters over the strip, in the platform's default font
	private int					gnOffsetX = 0;

	// CONSTRUCTOR METHODS
	public DOGraphicText( DrawThread irOwner, XmlResourceParser irXLData ) {
		super( irOwner, irXLData );
				
		gsBmpName = irXLData.getAttributeValue( null, "drawable" );
		grBitmap = irOwner.decodeBitmap( gsBmpName, gbNeverDestroy );
		grValues = new HashMap<String, Integer>();
		gnAssetWidthScene = irXLData.getAttributeIntValue( null, "assetWidth", 0 );
		gnSizeCoef = irXLData.getAttributeIntValue( null, "sizeCoef", 100 );
		gnTextAlign = suXML.textAlignToInt( irXLData.getAttributeValue( null, "textAlign" ) );
		grTextPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		grTextPaint.setTextAlign( Paint.Align.CENTER );
		grTextPaint.setColor( Color.WHITE );
		String lsValues = irXLData.getAttributeValue( null, "values" );
		for( int i = 0; i < lsValues.length(); i ++ ) {
			String lsChar = lsValues.substring( i, i + 1 );
			// A character listed twice maps to its last position, since put overwrites the earlier
			// index.
			grValues.put( lsChar, i );
		}

		// Right edges of all characters are stored in the dimensions attribute, delimited by comma
		String []lrDimensions = irXLData.getAttributeValue( null, "dimensions" ).split( "," );
		// Each entry is the right edge of a cell, and the previous entry is its left edge:
		// "10,25,40" yields cells 0..10, 10..25 and 25..40.
		int	lnLeft = 0;
		for( int i = 0; i < lrDimensions.length; i ++ ) {
			Rect			lrSourceRect = new Rect();
			
			lrSourceRect.left = lnLeft;
			lrSourceRect.top = 0;
			lnLeft = Integer.valueOf( lrDimensions[ i ] );
			lrSourceRect.right = lnLeft;
			// HUD placement uses the bottom edge of the destination rectangle as the cell height.
			// Other placements use its height.
			if( gnPositionType == suParams.posType_HUD ) {
				lrSourceRect.bottom = grDstRectScene.bottom;
			} else {
				lrSourceRect.bottom = grDstRectScene.height();
			}
			grDimensionsScene.add( lrSourceRect );
		}
	}

	// METHODS
	public void setValue( String isValue ) {
		
		// Remember new value
		gsValue = isValue;
		// Every character of the value must be a key in grValues, because the looked-up Integer is
		// unboxed directly. The offset centres the line: a 300-pixel-wide area holding 200 pixels
		// of cells gets 50. Other alignments keep the last offset, which starts at 0.
		if( gnTextAlign == suParams.textAlign_Center && gsValue != null && gsValue.equals( "" ) == false ) {
			int		lnLineWith = 0;
			for( int i = 0; i < gsValue.length(); i ++ ) {
				String 		lsChar = gsValue.substring( i, i + 1 );
				int			lnIndex = grValues.get( lsChar ).intValue();
				Rect		lrDstRect = grDimensionsCanvas.get( lnIndex );
				
				lnLineWith += lrDstRect.width();
			}
			gnOffsetX = ( grDstRectCanvas.width() - lnLineWith ) / 2; 
		}
	}
	
	@Override
	public void doDraw( Canvas irCanvas ) {

		if( gsValue == null || gsValue.equals( "" ) || grValues == null ) {
			return;
		}		
		// Right alignment walks the text backwards from the area's right edge, placing each cell
		// so it ends where the previously placed one begins.
		if( gnTextAlign == suParams.textAlign_Right ) {

			// If alignment is to right side
			int			lnLeft = 0;
			int			lnRight = grDstRectCanvas.right;
			
			for( int i = gsValue.length() - 1; i >= 0; i -- ) {
				String 		lsChar = gsValue.substring( i, i + 1 );
				int			lnIndex = grValues.get( lsChar ).intValue();
				Rect		lrSourceRect = grDimensionsSource.get( lnIndex );
				Rect		lrDstRect = grDimensionsCanvas.get( lnIndex );
				
				lnLeft = lnRight - lrDstRect.width();
				// Cells are shared per character and moved into place just before drawing, so a
				// character repeated in the value reuses one Rect at each position in turn.
				lrDstRect.offsetTo( grOwner.gnGlobalOffsetLeft + lnLeft, grDstRectCanvas.top );
				irCanvas.drawBitmap( grBitmap, lrSourceRect, lrDstRect, null );				
				drawCharacter( irCanvas, lsChar, lrDstRect );
				
				lnRight -= lrDstRect.width();
			}
		} else {
			int		lnLeft = grDstRectCanvas.left + gnOffsetX;
			
			for( int i = 0; i < gsValue.length(); i ++ ) {
				String 		lsChar = gsValue.substring( i, i + 1 );
				int			lnIndex = grValues.get( lsChar ).intValue();
				Rect		lrSourceRect = grDimensionsSource.get( lnIndex );
				Rect		lrDstRect = grDimensionsCanvas.get( lnIndex );
				
				lrDstRect.offsetTo( grOwner.gnGlobalOffsetLeft + lnLeft, grDstRectCanvas.top );
				lnLeft += lrDstRect.width();
				irCanvas.drawBitmap( grBitmap, lrSourceRect, lrDstRect, null );				
				drawCharacter( irCanvas, lsChar, lrDstRect );
			}
		}
	}
	
	private void drawCharacter( Canvas irCanvas, String isChar, Rect irDstRect ) {
		// The overlay character is 70% of the cell height, drawn in white and centred on the cell.
		grTextPaint.setTextSize( irDstRect.height() * 0.7f );
		DOBitmap.drawWord( irCanvas, isChar, irDstRect.exactCenterX(), irDstRect.exactCenterY(), grTextPaint );
	}

	public void updateState( long inLastFrameDuration ) {}	

	@Override
	public void reset() {}
	
	@Override
	public void recalculateMetrix() {
		
		super.recalculateMetrix();
		
		// The ratio of bitmap pixels to scene units maps cells into the strip: a 200-pixel bitmap
		// with assetWidth 100 gives 2, turning cell 10..25 into 20..50.
		float		lnSizeCoef = grBitmap.getWidth();
		
		lnSizeCoef /= gnAssetWidthScene;
		for( Rect lrRectScene: grDimensionsScene ) {
			Rect		lrRectSource = new Rect();

			lrRectSource.left = Math.round( lrRectScene.left * lnSizeCoef );
			lrRectSource.top = Math.round( lrRectScene.top * lnSizeCoef );
			lrRectSource.right = Math.round( lrRectScene.right * lnSizeCoef );
			lrRectSource.bottom = Math.round( lrRectScene.bottom * lnSizeCoef );
			grDimensionsSource.add( lrRectSource );
			// Create calculated canvas rectangle for current item
			Rect		lrRectCanvas = grOwner.sceneToCanvasRect( lrRectScene );
			// sizeCoef is a percentage applied to width and height while keeping the top-left
			// corner; 80 shrinks a 50-pixel cell to 40.
			if( gnSizeCoef != 100 ) {
				lrRectCanvas.right = Math.round( lrRectCanvas.left + ( float ) lrRectCanvas.width() * gnSizeCoef / 100.f );
				lrRectCanvas.bottom = Math.round( lrRectCanvas.top + ( float ) lrRectCanvas.height() * gnSizeCoef / 100.f );
			}
			grDimensionsCanvas.add( lrRectCanvas );
		}
	}
}
