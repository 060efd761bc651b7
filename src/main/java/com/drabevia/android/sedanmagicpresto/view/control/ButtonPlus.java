/*
 * Buttons that use a font named in their layout XML, and use the default font resource when that
 * font is missing or cannot be loaded. The two constructors that take XML attributes read the font
 * attribute and run the fallback. The public setCustomFont(Context, String) only applies a named
 * font and reports whether it did, so code can change the font later.
 */
package com.drabevia.android.sedanmagicpresto.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Typefaces;

/**
 * Custom button that sets the font face, falling back to the default font.
 */
public class ButtonPlus extends Button {
    private static final String TAG = ButtonPlus.class.getSimpleName();

    public ButtonPlus(Context context) {
        // Without an AttributeSet no font is applied here, so a button built in code keeps the
        // platform typeface until setCustomFont(ctx, asset) is called.
        super(context);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        // The font attribute is read from the TextViewPlus styleable, so the same XML attribute
        // name works for this button and the other text controls.
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String customFont = typedArray.getString(R.styleable.TextViewPlus_font);
        boolean success = setCustomFont(ctx, customFont);
        // The fallback runs when the attribute is absent (null asset) or when Typefaces.get could
        // not give a typeface for it; if the default font also fails, the inherited typeface
        // stays.
        if (!success) {
            Typeface tf = Typefaces.get(ctx, ctx.getString(R.string.default_font));
            if (tf != null) {
                super.setTypeface(tf);
            }
        }
        // The TypedArray is recycled only after the last read from it.
        typedArray.recycle();
    }

    /**
     * Returns true only when asset is non-null and Typefaces.get returns a typeface; on false the
     * current typeface is left unchanged.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        boolean result = false;
        if (asset != null) {
            Typeface tf = Typefaces.get(ctx, asset);
            if (tf == null) {
            	if(AppProperties.isDebugLog()) {
            		SmpLogger.v(TAG, "Could not get typeface: " + asset);
            	}
            } else {
                super.setTypeface(tf);
                result = true;
            }
        } else if(AppProperties.isDebugLog()) {
        	SmpLogger.v(TAG, "Blank asset string for typeface. Setting to " + ctx.getString(R.string.default_font));
        }
        return result;
    }
}
