/*
 * Base alert dialog for the app's custom dialogs. It keeps its own plain-string copies of the
 * title and message alongside the platform's, so subclasses can render them into their own layouts
 * with setupTitleAndMessage. The setters and setView keep those copies current. equals, hashCode
 * and compareTo look only at title and message, so two separate dialogs with the same text count
 * as equal. dismiss and the cancel and dismiss listener callbacks all report to
 * AlertDialogManager's finishInProgressDialog, and the dismissed flag keeps dismiss from running
 * twice.
 */
package com.drabevia.android.sedanmagicpresto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.Utils;

public class SmpAlertDialog extends AlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    /**
     * These start as empty strings, so when a constructor gets a null title or message and skips
     * the setter, the copy stays "" rather than null.
     */
    protected String title = "";
    protected boolean isHtmlTitle = false;
    protected String message = "";
    protected boolean isHtmlMessage = false;
    protected Context context;

    /**
     * Once set, this makes dismiss a no-op, so super.dismiss and the manager notification happen
     * at most once unless setDismissed(false) re-arms it.
     */
    private boolean dismissed;

    private SmpAlertDialog() {
        super(null);
    }

    public SmpAlertDialog(Context context, String title, String message) {
        super(context);

        this.context = context;

        // A null title skips setTitle because the overridden setTitle calls toString on its
        // argument.
        if (title != null) {
            setTitle(title);
        }
        this.isHtmlTitle = false;
        if (message != null) {
            setMessage(message);
        }
        this.isHtmlMessage = false;
        dismissed = false;
    }

    public SmpAlertDialog(Context context, String title, boolean titleIsHtml, String message, boolean messageIsHtml) {
        super(context);

        this.context = context;

        if (title != null) {
            setTitle(title);
        }
        this.isHtmlTitle = titleIsHtml;
        if (message != null) {
            setMessage(message);
        }
        this.isHtmlMessage = messageIsHtml;
        dismissed = false;
    }

    /**
     * GONE removes the view from layout entirely, so a missing title or message leaves no blank
     * gap. Html.fromHtml turns flagged markup into styled text.
     */
    protected void setupTitleAndMessage(TextView titleTextView, TextView messageTextView) {
        //Hide an empty title or message, render HTML where flagged
        if (Utils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else if (isHtmlTitle) {
            titleTextView.setText(Html.fromHtml(title));
        } else {
            titleTextView.setText(title);
        }

        if (Utils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        } else if (isHtmlMessage) {
            messageTextView.setText(Html.fromHtml(message));
        } else {
            messageTextView.setText(message);
        }
    }

    @Override
    public void dismiss() {
		// The flag is set only after super.dismiss returns. A second call, whether from a button
		// handler or elsewhere, does nothing and does not notify the manager again.
		if(!dismissed) {
			super.dismiss();
			dismissed = true;
			AlertDialogManager.getInstance().finishInProgressDialog();
		}
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        AlertDialogManager.getInstance().finishInProgressDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AlertDialogManager.getInstance().finishInProgressDialog();
    }

    public int compareTo(SmpAlertDialog other) {
        //Compares title & message
        int toReturn = title.compareTo(other.title);
        if (toReturn == 0) {
            toReturn = message.compareTo(other.message);
        }
        return toReturn;
    }

    @Override
    public boolean equals(Object o) {
        boolean toReturn = false;
        if (o instanceof SmpAlertDialog) {
            SmpAlertDialog other = (SmpAlertDialog) o;
            boolean titleEquals = false;
            if (title != null && other.title != null) {
                titleEquals = title.equals(other.title);
            } else if (title == null && other.title == null) {
                titleEquals = true;
            } else {
                titleEquals = false;
            }

            boolean messageEquals = false;
            if (message != null && other.message != null) {
                messageEquals = message.equals(other.message);
            } else if (message == null && other.message == null) {
                messageEquals = true;
            } else {
                messageEquals = false;
            }

            if (titleEquals && messageEquals) {
                toReturn = true;
            }
        }
        return toReturn;
    }

    @Override
    public int hashCode() {
        // A null title contributes 0 and a null message contributes 1. For example, null title and
        // null message give 31*0+1 = 1.
        int toReturn = title != null ? title.hashCode() : 0;
        toReturn = 31 * toReturn + (message != null ? message.hashCode() : 1);
        return toReturn;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
        super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        // The string resource is resolved here so the stored copy holds the text itself rather
        // than the id.
        title = getContext().getText(titleId).toString();

        super.setTitle(titleId);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message.toString();

        super.setMessage(message);
    }

    @Override
    public void setView(View view) {
        //take the message from the text of the supplied view
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof TextView) {
                    message += ((TextView) child).getText().toString();
                }
            }
        } else if (view instanceof TextView) {
            message = ((TextView) view).getText().toString();
        }

        super.setView(view);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
}
