/*
 * Holds the rectangles where trash may be placed and picks one at random, weighted by size. Areas
 * are added from XML in scene coordinates. recalculateMetrix converts them to canvas coordinates,
 * clips them to the canvas, drops areas that are too narrow and totals the remaining sizes.
 * getRandomArea depends on those totals, so recalculateMetrix must run first.
 */
package com.solletia.ecotales.forest.presentation;

import android.content.res.XmlResourceParser;

import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.support.su2D;

import java.util.ArrayList;

public class TrashAreaManager {
	private ArrayList<TrashArea> grTrashAreas;
	// Total area in canvas coord
	private int gnTotalTrashArea;

	// The minimal with an area needs to be for the trash placement (in scene koord)
	private final static int gnMinWightScene = 100;
	// The minimal with an area needs to be for the trash placement (in canvas koord)
	private int gnMinWightCanvas;	
		
	private DrawThread grOwner;
	
	public TrashAreaManager(DrawThread owner) {
		grOwner = owner;
		grTrashAreas = new ArrayList<TrashArea>();
		gnTotalTrashArea = 0;
	}

	public void addArea(XmlResourceParser irXLData) {
		TrashArea lrTrashArea = new TrashArea(irXLData);
		grTrashAreas.add(lrTrashArea);
	}
	
	// Picks an area at random, weighted by its size
	public TrashArea getRandomArea() {
		// Draws a point on the summed areas and returns the area whose range contains it. For
		// example, areas of 300 and 500 give a total of 800: values 0–299 pick the first and
		// 300–799 the second. The last area is the fallback, and null is returned if the list is
		// empty.
		int lnValue = su2D.randomInt(0, gnTotalTrashArea-1);
		int lnMin = 0;
		int lnMax = 0;
		TrashArea lrLastTrashArea = null;
		for(TrashArea lrTrashArea : grTrashAreas) {
			lnMax += lrTrashArea.gnArea;
			if(lnValue>=lnMin && lnValue<lnMax)
				return lrTrashArea;
			lnMin = lnMax;
			
			lrLastTrashArea = lrTrashArea;
		}
		
		return lrLastTrashArea;
	}
	
	public int size() {
		return grTrashAreas.size();
	}
	
	public void recalculateMetrix() {
		gnMinWightCanvas= grOwner.sceneToCanvasNoOffset(gnMinWightScene);
		gnTotalTrashArea = 0;
		
		TrashArea lrTrashArea;
		// Iterates backward so that remove(lnI) does not shift the indices still to be visited.
		for(int lnI = grTrashAreas.size()-1; lnI >= 0; lnI--) {
			lrTrashArea = grTrashAreas.get(lnI);
			
			lrTrashArea.grTrashAreaCanvas = grOwner.sceneToCanvasRect(lrTrashArea.grTrashAreaScene);
			
			// Clipping to the canvas keeps the weights to the part of each area that is actually
			// visible.
			if(lrTrashArea.grTrashAreaCanvas.left<0) 
				lrTrashArea.grTrashAreaCanvas.left = 0;
			if(lrTrashArea.grTrashAreaCanvas.top<0)
				lrTrashArea.grTrashAreaCanvas.top = 0;
			if(lrTrashArea.grTrashAreaCanvas.right>grOwner.gnCanvasWidth)
				lrTrashArea.grTrashAreaCanvas.right = grOwner.gnCanvasWidth;
			if(lrTrashArea.grTrashAreaCanvas.bottom>grOwner.gnCanvasHeight)
				lrTrashArea.grTrashAreaCanvas.bottom = grOwner.gnCanvasHeight;
			
			// Removed areas leave the list for good, so later recalculations never see them again.
			if(lrTrashArea.grTrashAreaCanvas.width()<gnMinWightCanvas) {
				grTrashAreas.remove(lnI);
			} else {
				lrTrashArea.gnArea = lrTrashArea.grTrashAreaCanvas.width() * lrTrashArea.grTrashAreaCanvas.height();
				gnTotalTrashArea += lrTrashArea.gnArea;
			}
		}
	}
}
