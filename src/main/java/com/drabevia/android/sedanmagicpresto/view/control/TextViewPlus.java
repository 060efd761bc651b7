/*
 * Applies a font from assets to a text view. The constructors that take XML attributes read the
 * TextViewPlus_font attribute and load it through the Typefaces cache. When it is absent or fails
 * to load, they fall back to the font named by the default_font string resource. If that also
 * fails, the inherited typeface stays.
 */
package com.drabevia.android.sedanmagicpresto.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.Typefaces;

/**
 * Custom text view that sets the font face, falling back to the default font.
 */
public class TextViewPlus extends TextView {
    /**
     * With no attributes, no custom or default font is applied here.
     */
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String customFont = typedArray.getString(R.styleable.TextViewPlus_font);
        // Falls back when the attribute is unset or its asset cannot be loaded.
        boolean success = setCustomFont(ctx, customFont);
        if (!success) {
            Typeface tf = Typefaces.get(ctx, ctx.getString(R.string.default_font));
            if (tf != null) {
                super.setTypeface(tf);
            }
        }
        typedArray.recycle();
    }

    /**
     * Returns true only when a typeface was loaded and set.
     */
    private boolean setCustomFont(Context ctx, String asset) {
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
}
