/*
 * Text entry fields that take a font from layout XML, like the other text controls, and can also
 * keep the caret out of a leading prefix of a phone number. Font handling follows the same path:
 * the XML constructors read the font attribute and fall back to the default font resource. Phone
 * mode is set from outside through setPhoneNumberField and setPrefixLength, and onSelectionChanged
 * then applies it on every caret move.
 */
package com.drabevia.android.sedanmagicpresto.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.Typefaces;

/**
 * A custom text view that supports setting the font, as well as other
 * commonly used per-field functionality.
 */
public class EditTextPlus extends EditText {
    private static final String TAG = EditTextPlus.class.getSimpleName();

    /**
     * Used for phone number fields. This is the length of the "prefix" field before
     * the actual phone number starts.
     */
    private int prefixLength = 0;

    /**
     * True if this is a phone number field.
     */
    private boolean phoneNumberField;
    
    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String customFont = typedArray.getString(R.styleable.TextViewPlus_font);
        // The default font name is read before the custom font is tried, even though it is used
        // only when that attempt fails.
        String defaultFont = ctx.getResources().getString(R.string.default_font);
        boolean success = setCustomFont(ctx, customFont);
        if (!success) {
            Typeface tf = Typefaces.get(ctx, defaultFont);
            if (tf != null) {
                super.setTypeface(tf);
            }
        }
        typedArray.recycle();
    }

    /**
     * Same rule as the private caller expects: true only if a non-null asset name loads to a
     * typeface, otherwise the typeface is untouched.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        boolean result = false;
        if (asset != null) {
            Typeface tf = Typefaces.get(ctx, asset);
            if (tf != null) {
                super.setTypeface(tf);
                result = true;
            }
        }
        return result;
    }
    
    @Override
	protected void onSelectionChanged(int selStart, int selEnd) {
    	// In phone mode a caret placed before the protected start is pushed forward instead of
    	// being reported to the superclass; outside phone mode every change passes through
    	// unchanged.
    	if (phoneNumberField) {
	    	// The protected region is two characters longer than prefixLength; for example,
	    	// prefixLength 3 protects positions 0 to 4, so truePrefixLength is 5.
	    	int truePrefixLength = prefixLength + 2;
	    	if (selStart < truePrefixLength) {
	    		if (this.length() <= truePrefixLength) {
	    			// When the text is no longer than the protected region (say length 4 with
	    			// truePrefixLength 5), the caret goes to the end; with longer text (say length
	    			// 10) it goes to position 5.
	    			setSelection(this.length());
	    		} else if (this.length() > truePrefixLength) {
	    			setSelection(truePrefixLength);
	    		}
	    	} else {
	    		// Only carets at or after the protected start reach the superclass.
	    		super.onSelectionChanged(selStart, selEnd);
	    	}
	    } else {
	    	super.onSelectionChanged(selStart, selEnd);
	    }
    }
    
    /**
     * Only stores the value; it takes effect at the next selection change, not on the current
     * caret.
     */
    public void setPrefixLength(int prefixLength) {
    	this.prefixLength = prefixLength;
    }
    
    public void setPhoneNumberField(boolean phoneNumberField) {
    	this.phoneNumberField = phoneNumberField;
    }
}
