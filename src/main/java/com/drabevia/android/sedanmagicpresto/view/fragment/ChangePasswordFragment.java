/*
 * Builds a change-password form with old, new and confirm fields and checks it with a Saripaar
 * Validator before queueing a background password change. The Validator reads the rule annotations
 * on this fragment's fields and also gets a custom rule that compares the old-password text with
 * the password held in AppProperties. A TextWatcher shared by the new and confirm fields swaps the
 * icon on the confirm label as the two values start or stop matching. Tapping submit runs the
 * validator; its listener either marks the first failing field or posts a loading-dialog event and
 * queues ChangePasswordJob with the new password.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.job.ChangePasswordJob;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import de.greenrobot.event.EventBus;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

	/**
	 * Validator(this) reads these annotations from the fragment's fields, and each order value
	 * sets where that rule falls in the validation sequence.
	 */
	@Required(order = 1)
	private EditText oldPasswordEditText;
	@Password(messageResId = R.string.invalid_password, order = 2)
	private EditText newPasswordEditText;
	@Required(order = 3)
	@ConfirmPassword(messageResId = R.string.passwords_dont_match, order = 4)
	private EditText confirmPasswordEditText;
	private TextView confirmPasswordLabel;
	private ButtonPlus submitButton;
	private Validator validator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Keeps this fragment instance across configuration changes, but onCreateView still runs
		// again, so the views and the validator are rebuilt each time.
		setRetainInstance(true);

		View viewRoot = inflater.inflate(R.layout.fragment_settings_change_password, container, false);

		confirmPasswordLabel = (TextViewPlus) viewRoot.findViewById(R.id.change_password_confirm_password_label);

		// One watcher is added to both the new and confirm fields, so the label icon is rechecked
		// whichever field is edited.
		TextWatcher confirmPasswordWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Both fields are read when the callback fires, after onCreateView has assigned
				// them. With new "abc" and confirm "ab" this shows pass_confirm, and typing "c"
				// switches it to pass. Two empty fields count as equal.
				if (newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
					confirmPasswordLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pass, 0, 0, 0);
				}
				else {
					confirmPasswordLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pass_confirm, 0, 0, 0);
				}
			}
		};

		oldPasswordEditText = ((EditTextWithDeleteButton) viewRoot.findViewById(R.id.change_password_old_edittext))
				.getEditText();
		oldPasswordEditText.setHint(R.string.change_password_old_hint);
		// The password variation combined with the text class masks the typed characters.
		oldPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);

		newPasswordEditText = ((EditTextWithDeleteButton) viewRoot.findViewById(R.id.change_password_new_edittext))
				.getEditText();
		newPasswordEditText.setHint(R.string.registration_password_hint);
		newPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		newPasswordEditText.addTextChangedListener(confirmPasswordWatcher);

		confirmPasswordEditText = ((EditTextWithDeleteButton) viewRoot.findViewById(R.id.change_password_confirm_edittext))
				.getEditText();
		confirmPasswordEditText.setHint(R.string.registration_confirm_password_hint);
		confirmPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		confirmPasswordEditText.addTextChangedListener(confirmPasswordWatcher);

		submitButton = (ButtonPlus) viewRoot.findViewById(R.id.change_password_submit);
		submitButton.setOnClickListener(this);
		// Runs only after the fields are assigned, because put() registers the custom rule on
		// oldPasswordEditText.
		initFormValidation();
		return viewRoot;
	}

	private void initFormValidation() {

		validator = new Validator(this);

		// The comparison is an exact, case-sensitive String.equals against the stored password,
		// and the resource string is the error shown when it fails.
		Rule<EditText> oldPasswordValidation = new Rule<EditText>(getResources().getString(R.string.change_password_incorrect)) {

			@Override
			public boolean isValid(EditText view) {

				return view.getText().toString().equals(AppProperties.getInstance().getPassword());
			}
		};
		validator.put(oldPasswordEditText, oldPasswordValidation);
		validator.setValidationListener(validationListener);
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is handled, and any other id does nothing.
		switch (v.getId()) {
			case R.id.change_password_submit:
				validator.validate();
				break;
			default:
		}
	}

	/**
	 * This is set when the fragment is constructed, so it already exists when initFormValidation
	 * hands it to the validator.
	 */
	Validator.ValidationListener validationListener = new Validator.ValidationListener() {

		@Override
		public void onValidationSucceeded() {
			// The new password is read when validation succeeds, so the job gets the text as it
			// was at that moment.
			String newPassword = newPasswordEditText.getText().toString();
			EventBus.getDefault().post(new ShowLoadingDialogEvent());
			SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new ChangePasswordJob(newPassword));
		}

		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();

			// Focus and the error message are applied only when the failing view is an EditText.
			if (failedView instanceof EditText) {
				failedView.requestFocus();
				((EditText) failedView).setError(message);
			}
		}
	};

}
