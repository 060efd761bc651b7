/*
 * Horizontal LinearLayout that builds, in code, an EditText filling the spare width and an
 * ImageButton after it. A TextWatcher on the field shows the button whenever the text is non-empty
 * and hides it otherwise. Tapping the button empties the field, which hides the button again
 * through the watcher, and gives focus back to the field. Callers reach the text through
 * getEditText or the text getter and setter.
 */
package com.drabevia.android.sedanmagicpresto.view.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drabevia.android.sedanmagicpresto.R;

/**
 * An EditText with a small clear button on its right. The button shows while there is text and
 * empties the field when tapped. Both children are built in code, so a layout only declares this
 * view.
 */
public class EditTextWithDeleteButton extends LinearLayout {

    /**
     * Listener type for text changes of this control.
     */
    public interface TextChangedListener {
    }

    /**
     * Both children exist only after init, so every constructor has to call it.
     */
    private EditText editText;
    private ImageButton clearButton;

    public EditTextWithDeleteButton(Context context) {
        super(context);
        init(context);
    }

    public EditTextWithDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextWithDeleteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        // Width 0 with weight 1 gives the field all the space the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageButton(context);
        clearButton.setImageResource(R.drawable.text_field_clear_btn);
        clearButton.setContentDescription("Clear");
        // Hidden at first because the field starts empty; GONE also frees the button's width for
        // the field.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the button.
                editText.setText("");
                editText.requestFocus();
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" gives length 1 and shows the button; deleting it gives 0 and hides it
                // again, including for text set from code.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        // Passes through the watcher, so setting non-empty text also shows the button.
        editText.setText(text);
    }
}
