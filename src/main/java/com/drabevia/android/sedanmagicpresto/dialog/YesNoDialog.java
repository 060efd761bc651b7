/*
 * A two-button confirm dialog. The constructors store labels and either Runnables or listeners.
 * onCreate inflates the layout, fills the title and message via setupTitleAndMessage, wires each
 * button to the caller's listener or else to this class, and labels the buttons when text is
 * given. Handled clicks run the button's Runnable and then call AlertDialogManager's
 * finishInProgressDialog. On platforms before Honeycomb, layout rules place yes to the left of the
 * strut view and no to its right.
 */
package com.drabevia.android.sedanmagicpresto.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;

import java.util.Set;

public class YesNoDialog extends SmpAlertDialog implements View.OnClickListener {

	Runnable yesRunnable;
	Runnable noRunnable;
	View.OnClickListener yesOnClickListener;
	View.OnClickListener noOnClickListener;
	Activity activity;
	ButtonPlus yesButton;
	ButtonPlus noButton;
	String yesButtonText = "";
	String noButtonText = "";
	Set<Integer> viewsToEnableOnResume;

	public YesNoDialog(Activity activity, 
			String title, boolean titleIsHtml,
			String message, boolean messageIsHtml,
			String yesButtonText, Runnable runOnYes,
			String noButtonText, Runnable runOnNo,
			Set<Integer> viewsToEnableOnResume) {
		super(activity, title, titleIsHtml, message, messageIsHtml);

		this.activity = activity;

		this.yesRunnable = runOnYes;
		this.noRunnable = runOnNo;

		this.viewsToEnableOnResume = viewsToEnableOnResume;
		this.yesButtonText = yesButtonText;
		this.noButtonText = noButtonText;
	}
	
	/**
	 * This constructor nulls both Runnables, so a button without a listener only reports to the
	 * manager when clicked.
	 */
	public YesNoDialog(Activity activity, 
			String title, boolean titleIsHtml,
			String message, boolean messageIsHtml,
			String yesButtonText, View.OnClickListener onYes,
			String noButtonText, View.OnClickListener onNo,
			Set<Integer> viewsToEnableOnResume) {
		super(activity, title,  titleIsHtml, message, messageIsHtml);

		this.activity = activity;

		this.yesRunnable = null;
		this.noRunnable = null;

		this.yesOnClickListener = onYes;
		this.noOnClickListener = onNo;

		this.viewsToEnableOnResume = viewsToEnableOnResume;
		this.yesButtonText = yesButtonText;
		this.noButtonText = noButtonText;
		this.isHtmlMessage = messageIsHtml;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yes_no_dialog);

		TextView titleTextView = (TextView) findViewById(R.id.dialog_title);
		TextView messageTextView = (TextView) findViewById(R.id.dialog_message);
		
		setupTitleAndMessage(titleTextView, messageTextView);

		// The yes button is found under the time_dialog_select_button id, and onClick switches on
		// that same id, so the layout and the switch must change together.
		yesButton = (ButtonPlus) findViewById(R.id.time_dialog_select_button);
		if(yesOnClickListener != null) {
			yesButton.setOnClickListener(yesOnClickListener);
		} else {
			yesButton.setOnClickListener(this);
		}
		
		noButton = (ButtonPlus) findViewById(R.id.no_button);
		if(noOnClickListener != null) {
			noButton.setOnClickListener(noOnClickListener);
		} else {
			noButton.setOnClickListener(this);
		}
		
		// A null or empty label leaves the layout's own text on that button.
		if(!Utils.isEmpty(yesButtonText)) {
			yesButton.setText(yesButtonText);
		}

		if(!Utils.isEmpty(noButtonText)) {
			noButton.setText(noButtonText);
		}
		
		// addRule(verb, 0) clears a rule. Yes loses ALIGN_PARENT_RIGHT and no loses
		// ALIGN_PARENT_LEFT before each is anchored to its side of R.id.strut. Null layout params
		// skip the rules for that button.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			RelativeLayout.LayoutParams yesParams = (RelativeLayout.LayoutParams) yesButton.getLayoutParams();
			if(yesParams!=null) {
				yesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				yesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				yesParams.addRule(RelativeLayout.LEFT_OF, R.id.strut);
			}
			
			RelativeLayout.LayoutParams noParams = (RelativeLayout.LayoutParams) noButton.getLayoutParams();
			if(noParams!=null) {
				noParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				noParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				noParams.addRule(RelativeLayout.RIGHT_OF, R.id.strut);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.time_dialog_select_button: {
				if(yesRunnable != null) {
					yesRunnable.run();
				}
				// The Runnable runs first, then the manager is told the dialog is finished. Unlike
				// ThreeButtonDialog, this class does not call dismiss itself.
				AlertDialogManager.getInstance().finishInProgressDialog();
				break;
			}
			case R.id.no_button: {
				if(noRunnable!=null) {
					noRunnable.run();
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
