/*
 * Gives a dialog's message view one fixed look: centred white 18 sp text on black with 20-pixel
 * padding. The two overloads differ only in taking plain text or a Spanned, which keeps its
 * styling spans.
 */
package com.drabevia.android.sedanmagicpresto.util;

import android.graphics.Color;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

public class AlertDialogHelper {
    public static void styleDialog(TextView messageText, String message) {
        messageText.setText(message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(18f);
        messageText.setBackgroundColor(Color.BLACK);
        messageText.setTextColor(Color.WHITE);
        messageText.setPadding(20, 20, 20, 20);
    }

    public static void styleDialog(TextView messageText, Spanned message) {
        messageText.setText(message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(18f);
        messageText.setBackgroundColor(Color.BLACK);
        messageText.setTextColor(Color.WHITE);
        messageText.setPadding(20, 20, 20, 20);
    }
}
