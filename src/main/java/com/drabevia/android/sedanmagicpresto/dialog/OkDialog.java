/*
 * A single-button dialog built on SmpAlertDialog. The constructors store the button label and
 * either a Runnable or a click listener. onCreate inflates the layout, fills the title and message
 * through setupTitleAndMessage, and wires the button. A caller's listener replaces this class's
 * own click handling entirely. Without one, onClick runs the Runnable and then asks
 * AlertDialogManager to finish the dialog in progress.
 */
package com.drabevia.android.sedanmagicpresto.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;

import java.util.Set;

public class OkDialog extends SmpAlertDialog implements View.OnClickListener {

	Runnable runnable;
	Activity activity;
	View.OnClickListener onClickListener;
	ButtonPlus okButton;
	Set<Integer> viewsToEnableOnResume;
	String buttonText;

	/**
	 * This is the Runnable variant, and it applies the cancelable flag through setCancelable. The
	 * listener constructor below never calls setCancelable, so it keeps the platform default.
	 */
	public OkDialog(Activity activity, String title, boolean titleIsHtml, String message, boolean messageIsHtml, String buttonText, Runnable runOnOk, Set<Integer> viewsToEnableOnResume, boolean cancelable) {
		super(activity, title, titleIsHtml, message, messageIsHtml);
		this.activity = activity;
		this.runnable = runOnOk;
		this.viewsToEnableOnResume = viewsToEnableOnResume;
		this.buttonText = buttonText;
		this.setCancelable(cancelable);
	}

	public OkDialog(Activity activity, String title, boolean titleIsHtml, String message, boolean messageIsHtml, String buttonText, View.OnClickListener onClick, Set<Integer> viewsToEnableOnResume) {
		super(activity, title, titleIsHtml,message, messageIsHtml);
		this.activity = activity;
		this.onClickListener = onClick;
		this.viewsToEnableOnResume = viewsToEnableOnResume;
		this.buttonText = buttonText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ok_dialog);
		
		TextView titleTextView = (TextView) findViewById(R.id.dialog_title);
		TextView messageTextView = (TextView) findViewById(R.id.dialog_message);
		
		setupTitleAndMessage(titleTextView, messageTextView);

		okButton = (ButtonPlus) findViewById(R.id.ok_button);
		// A supplied listener takes over the click, so neither the Runnable nor the
		// finishInProgressDialog call in onClick runs. Closing the dialog is then up to that
		// listener.
		if(onClickListener != null) {
			okButton.setOnClickListener(onClickListener);
		} else {
			okButton.setOnClickListener(this);
		}
		
		// A null or empty label leaves the button with whatever text the layout gives it.
		if(!Utils.isEmpty(buttonText)) {
			okButton.setText(buttonText);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ok_button: {
				// The Runnable runs before the manager is told the dialog is finished, and a null
				// Runnable simply skips straight to that call.
				if(runnable!=null) {
                    runnable.run();
                }
				AlertDialogManager.getInstance().finishInProgressDialog();
				break;
			}
			default: {
				break;
			}
		}
	}
}
