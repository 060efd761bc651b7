/*
 * Login screen. Saripaar annotations on the email and password fields drive validation; on success
 * a LoginJob with the typed credentials is queued in the background, and a loading dialog is
 * requested over EventBus. Two hidden buttons advance a small state machine held in
 * hackScreenCount. The right tap sequence turns on debug mode in AppProperties and asks the host
 * activity to rebuild its options menu.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.interfaces.InvalidateMenuOptionsInterface;
import com.drabevia.android.sedanmagicpresto.job.LoginJob;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;

import de.greenrobot.event.EventBus;

public class LoginFragment extends Fragment implements View.OnClickListener {
  /**
   * Rule order makes the required check run before the email format check, and both before the
   * password check.
   */
  @Required(order = 1)
  @Email(order = 2, messageResId = R.string.invalid_email_short)
  private EditText emailEditText;

  @Required(order = 3)
  private EditText passwordEditText;

  private ButtonPlus signinButton;
  private ButtonPlus forgotPasswordButton;
  private Validator loginValidator;
  /**
   * Position in the unlock sequence, from 0 to 8; any tap that does not match the expected button
   * resets it to 0.
   */
  private int hackScreenCount;
  private InvalidateMenuOptionsInterface listener;

  	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View viewRoot = inflater.inflate(R.layout.fragment_login, container, false);
        emailEditText = ((EditTextWithDeleteButton) viewRoot.findViewById(R.id.login_email_edittext)).getEditText();
        emailEditText.setHint(R.string.registration_email_hint);
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        passwordEditText = ((EditTextWithDeleteButton) viewRoot.findViewById(R.id.login_password_edittext)).getEditText();
        passwordEditText.setHint(R.string.registration_password_hint);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        signinButton = (ButtonPlus) viewRoot.findViewById(R.id.login_sign_in);
        signinButton.setOnClickListener(this);
        forgotPasswordButton = (ButtonPlus) viewRoot.findViewById(R.id.login_forgot_password);
        forgotPasswordButton.setOnClickListener(this);
        
        // Validator(this) reads the annotated fields of this fragment.
        loginValidator = new Validator(this);
        loginValidator.setValidationListener(loginValidationListener);
        
       viewRoot.findViewById(R.id.left_hackmode_button).setOnClickListener(this);
       viewRoot.findViewById(R.id.right_hackmode_button).setOnClickListener(this);
        
      return viewRoot;
    }

	Validator.ValidationListener loginValidationListener = new Validator.ValidationListener() {

		@Override
		public void onValidationSucceeded() {
      EventBus.getDefault().post(new ShowLoadingDialogEvent());
      // Credentials are read from the fields only after validation has passed.
      SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(
          new LoginJob(emailEditText.getText().toString(), passwordEditText.getText().toString()));
		}

		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();
			if (failedView instanceof EditText) {
				failedView.requestFocus();
				((EditText) failedView).setError(message);
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_forgot_password:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(AppProperties.getInstance().getForgotPasswordLink()));
				startActivity(browserIntent);
				break;
			case R.id.login_sign_in:
				loginValidator.validate();
			break;
			case R.id.left_hackmode_button:
				handleLeftHackModeButtonClick();
				break;
			case R.id.right_hackmode_button:
				handleRightHackModeButtonClick();
				break;
			default:
				// Not supported
				break;
		}
	}
	
	/**
	 * Left taps advance only from states 0, 2, 3 and 6. The full unlock sequence from 0 is left,
	 * right, left, left, right, right, left, right, which reaches 1 through 8, followed by one
	 * more right tap.
	 */
	protected void handleLeftHackModeButtonClick() {
		SmpLogger.d("hackScreenCount", "before: " + hackScreenCount);
		if (hackScreenCount == 0) {
			hackScreenCount = 1;
		} else if (hackScreenCount == 2) {
			hackScreenCount = 3;
		} else if (hackScreenCount == 3) {
			hackScreenCount = 4;
		} else if (hackScreenCount == 6) {
			hackScreenCount = 7;
		} else {
			hackScreenCount = 0;
		}
		SmpLogger.d("hackScreenCount", "after: " + hackScreenCount);
	}

	/**
	 * Right taps advance only from states 1, 4, 5 and 7. From state 8, a right tap enables debug
	 * mode if it is off, and in either case resets the count to 0.
	 */
	protected void handleRightHackModeButtonClick() {
		SmpLogger.d("hackScreenCount", "before: " + hackScreenCount);
		if (hackScreenCount == 1) {
			hackScreenCount = 2;
		} else if (hackScreenCount == 4) {
			hackScreenCount = 5;
		} else if (hackScreenCount == 5) {
			hackScreenCount = 6;
		} else if (hackScreenCount == 7) {
			hackScreenCount = 8;
		} else if (hackScreenCount == 8) {
			if (!AppProperties.getInstance().getDebugMode()) {
				AppProperties.getInstance().setDebugMode(true);
				// listener is the host activity, set in onAttach.
				listener.invalidateMenuOptions();
		    Toast.makeText(
		        getActivity(),
		        "Hack Mode Enabled. New options menu available.  If your phone has a physical menu button it will not appear "
		            + "in the overflow menu but on the screen near the bottom on the right side.  The options menu can be accessed "
		            + "during a ride request journey after favoriting a location.",
		        Toast.LENGTH_LONG).show();
				hackScreenCount = 0;
			} else {
				hackScreenCount = 0;
			}
		} else {
			hackScreenCount = 0;
		}
		SmpLogger.d("hackScreenCount", "after: " + hackScreenCount);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
    // The host activity must implement InvalidateMenuOptionsInterface, or this cast throws.
    listener = (InvalidateMenuOptionsInterface) activity;
	}
}
