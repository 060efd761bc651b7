/*
 * Holds a version string and styled text, set by the constructor into public fields.
 */
package com.drabevia.android.sedanmagicpresto.util;

import android.text.Spanned;

public class GooglePlayDetails {
	
	public String version;
	public Spanned newText;
	
	public GooglePlayDetails(String ver, Spanned text) {
		version = ver;
		newText = text;
	}

}
