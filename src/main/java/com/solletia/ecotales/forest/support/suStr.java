package com.solletia.ecotales.forest.support;

import java.util.Random;

public class suStr {

	/**
	 * 67 characters, each picked with equal chance.
	 */
	private static final String cRandowStringCharacters = "+-*/@0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
    
	/**
	 * Return a string of a certain length of random
	 * digits + characters
	 */
	public static String randowString(int length) {
		Random lrRandom = new Random();
		StringBuilder sb = new StringBuilder();
		// A length of zero or less returns an empty string.
		for(int i=0; i<length; i++){
			sb.append( cRandowStringCharacters.charAt(lrRandom.nextInt(cRandowStringCharacters.length())) );
		}
        
		return sb.toString();
	}
}
