/*
 * A three-button dialog. Each constructor passes title and message to SmpAlertDialog and hands the
 * rest to the matching init overload. init stores labels and actions and then validates the
 * labels, so a missing label fails at construction rather than when the dialog is shown. For each
 * button, onCreate installs the caller's listener if one was given, or else this class. Its
 * onClick runs that button's Runnable and then calls dismiss, which in SmpAlertDialog notifies
 * AlertDialogManager once. Only one of the two sets of fields, Runnables or listeners, is ever
 * filled by a constructor; the other stays null.
 */
package com.drabevia.android.sedanmagicpresto.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;

import java.util.Set;

/**
 * A version of the {@link SmpAlertDialog} with three buttons, each of which must have text.
 * 
 * When a button without its own listener is clicked, the dialog is dismissed.
 */
public class ThreeButtonDialog extends SmpAlertDialog implements View.OnClickListener {
	
	/**
	 * These are filled only by the Runnable constructor, and each may be null, in which case its
	 * button just dismisses.
	 */
	Runnable topRunnable;
	Runnable middleRunnable;
	Runnable bottomRunnable;
	
	/**
	 * These are filled only by the listener constructor. A non-null listener replaces onClick for
	 * its button, so that button neither runs a Runnable nor dismisses on its own.
	 */
	View.OnClickListener topOnClickListener;
	View.OnClickListener middleOnClickListener;
	View.OnClickListener bottomOnClickListener;
	
	Activity activity;
	ButtonPlus topButton;
	ButtonPlus middleButton;
	ButtonPlus bottomButton;
	String topButtonText;
	String middleButtonText;
	String bottomButtonText;
	Set<Integer> viewsToEnableOnResume;
	
	public ThreeButtonDialog(Activity activity, 
			String title, boolean titleIsHtml,
			String message, boolean messageIsHtml,
			String topButtonText, Runnable topRunnable,
			String middleButtonText, Runnable middleRunnable,
			String bottomButtonText, Runnable bottomRunnable,
			Set<Integer> viewsToEnable) {
		super(activity, title, titleIsHtml, message, messageIsHtml);
		
		init(activity, 
				title, 
				message,
				topButtonText, 
				topRunnable,
				middleButtonText, 
				middleRunnable,
				bottomButtonText,
				bottomRunnable,
				viewsToEnable);
	}
	
	public ThreeButtonDialog(Activity activity, 
			String title, boolean titleIsHtml,
			String message, boolean messageIsHtml,
			String topButtonText, View.OnClickListener topOnClickListener,
			String middleButtonText, View.OnClickListener middleOnClickListener,
			String bottomButtonText, View.OnClickListener bottomOnClickListener,
			Set<Integer> viewsToEnable) {
		super(activity, title, titleIsHtml, message, messageIsHtml);
		
		init(activity, 
				title, 
				message,
				topButtonText, 
				topOnClickListener,
				middleButtonText, 
				middleOnClickListener,
				bottomButtonText,
				bottomOnClickListener,
				viewsToEnable);
	}

	/**
	 * Labels are validated after every field is stored, so a failing call still leaves the new
	 * values in place before the exception propagates.
	 */
	public void init(Activity activity, 
			String title,
			String message,
			String topButtonText, Runnable topRunnable,
			String middleButtonText, Runnable middleRunnable,
			String bottomButtonText, Runnable bottomRunnable,
			Set<Integer> viewsToEnable) {
		this.activity = activity;
		
		this.topRunnable = topRunnable;
		this.middleRunnable = middleRunnable;
		this.bottomRunnable = bottomRunnable;
		
		this.topButtonText = topButtonText;
		this.middleButtonText = middleButtonText;
		this.bottomButtonText = bottomButtonText;
		
		this.viewsToEnableOnResume = viewsToEnable;
		
		validateButtonText();
	}
	
	public void init(Activity activity, 
			String title,
			String message,
			String topButtonText, View.OnClickListener topOnClickListener,
			String middleButtonText, View.OnClickListener middleOnClickListener,
			String bottomButtonText, View.OnClickListener bottomOnClickListener,
			Set<Integer> viewsToEnable) {
		this.activity = activity;
		
		this.topOnClickListener = topOnClickListener;
		this.middleOnClickListener = middleOnClickListener;
		this.bottomOnClickListener = bottomOnClickListener;
		
		this.topButtonText = topButtonText;
		this.middleButtonText = middleButtonText;
		this.bottomButtonText = bottomButtonText;
		
		this.viewsToEnableOnResume = viewsToEnable;
		
		validateButtonText();
	}
	
	private void validateButtonText() {
		// A single empty or null label rejects the whole dialog. For example, labels "Save", ""
		// and "Cancel" throw IllegalStateException.
		if(Utils.isEmpty(topButtonText) || Utils.isEmpty(middleButtonText) || Utils.isEmpty(bottomButtonText)) {
			throw new IllegalStateException("All buttons must have text supplied.  Blank or null strings are not valid input.");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.three_button_dialog);
		
		TextView titleTextView = (TextView) findViewById(R.id.dialog_title);
		TextView messageTextView = (TextView) findViewById(R.id.dialog_message);
		
		setupTitleAndMessage(titleTextView, messageTextView);

		topButton = (ButtonPlus) findViewById(R.id.top_button);
		if(topOnClickListener != null) {
			topButton.setOnClickListener(topOnClickListener);
		} else {
			topButton.setOnClickListener(this);
		}
		
		middleButton = (ButtonPlus) findViewById(R.id.middle_button);
		if(middleOnClickListener != null) {
			middleButton.setOnClickListener(middleOnClickListener);
		} else {
			middleButton.setOnClickListener(this);
		}
		
		bottomButton = (ButtonPlus) findViewById(R.id.bottom_button);
		if(bottomOnClickListener != null) {
			bottomButton.setOnClickListener(bottomOnClickListener);
		} else {
			bottomButton.setOnClickListener(this);
		}
		
		// Labels are set unconditionally here because validation at construction already rejected
		// empty ones.
		topButton.setText(topButtonText);
		middleButton.setText(middleButtonText);
		bottomButton.setText(bottomButtonText);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.top_button: {
				if(topRunnable!=null) {
					topRunnable.run();
				}
				// dismiss follows the Runnable, so the action runs while the dialog is still
				// showing. The dismissed flag in SmpAlertDialog keeps repeated clicks from
				// notifying the manager twice.
				dismiss();
				break;
			}
			case R.id.middle_button: {
				if(middleRunnable!=null) {
					middleRunnable.run();
				}
				dismiss();
				break;
			}
			case R.id.bottom_button: {
				if(bottomRunnable!=null) {
					bottomRunnable.run();
				}
				dismiss();
				break;
			}
			default: {
				break;
			}
		}
	}
}
