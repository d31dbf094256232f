package com.solletia.ecotales.forest.support;

/**
 * Shared integer constants read from XML and passed between sprites and processes.
 */
public class suParams {
	//  Default music volume value.
	public static final int defaultVolume_Music = 30;

	//  Default ambient volume value.
	public static final int defaultVolume_Ambient = 30;

	//  Default sounds volume value.
	public static final int defaultVolume_Sounds = 80;

	//  Day time enumeration value.
	public static final int daytime_day = 0;

	//  Night time enumeration value.
	public static final int daytime_night = 1;  

	//  Determine day/night time using current date.
	public static final int daytime_auto = 2; 

	//  Default on touch function.
	public static final int onTouchType_None = 0;  
	/**
	 * Both (3) equals Down | Up (1 | 2) numerically.
	 */
	public static final int onTouchType_Down = 1;
	public static final int onTouchType_Up   = 2;
	public static final int onTouchType_Both = 3;

	//  Manage position of sprite.
	public static final int posType_Standard = 0;  
	public static final int posType_HUD      = 1;

	// Text align type
	public static final int textAlign_Left   = 1;
	public static final int textAlign_Right  = 2;
	public static final int textAlign_Center = 3;

	//  Process identifiers.
	public static final int processID_TrashObject = 200;
	public static final int processID_Slider      = 210;
	public static final int processID_Score       = 220;
	public static final int processID_NextPageAnim  = 230;
	public static final int processID_Hurray      = 240;  
	/**
	 * Each process id must stay unique.
	 */
	public static final int processID_ChangePage  = 100;

	/**
	 * Each scene uses its own block of 100, with ids spaced by 10.
	 */
	public static final int processID_Forest_Rabbit   = 500;
	public static final int processID_Forest_Hedgehog = 530;
	public static final int processID_Forest_Hog      = 510;
	public static final int processID_Forest_Squirrel = 520;

	public static final int processID_Cave_Bear       = 600;

	public static final int processID_Meadow_Moose       = 400;
	public static final int processID_Meadow_Mole_Rocket = 410;

	public static final int processID_Waterfall_Mouse_Plane = 700;
	public static final int processID_Waterfall_Mouse_Swim  = 710;
	public static final int processID_Waterfall_Deer        = 720;

	public static final int processID_BeaverDam_BeaverSki = 300;

	public static final int processID_Tutorial_Hand = 800;

	public static final int processID_Statistics = 900;   // Show Stats on
    
}
