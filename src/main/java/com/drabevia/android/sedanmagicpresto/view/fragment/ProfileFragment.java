/*
 * Edits the current user's first name, last name, mobile number and email. onCreateView fills the
 * four fields from AppState's current user. It then builds a Saripaar Validator that combines the
 * annotation rules on the fields with a custom phone rule based on libphonenumber. Submit runs
 * validation. On success, the listener saves the user's old values into this fragment's string
 * fields and writes the edited values into the shared User. It then shows a loading dialog through
 * EventBus and queues an UpdateAccountJob. undoUserUpdates writes the saved values back, and
 * Cancel finishes the activity without touching the user.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.job.UpdateAccountJob;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;

import de.greenrobot.event.EventBus;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * The order values rank the rules, so a required check runs before the numeric or email check
     * on the same field.
     */
    @Required(order = 1)
    private EditText firstNameEditText;
    @Required(order = 2)
    private EditText lastNameEditText;
    /**
     * The numeric rule parses the text as a long, so 5551234567 passes but 555-123-4567 fails,
     * even though the phone keyboard offers a dash.
     */
    @Required(order = 3)
    @NumberRule(order = 4, type = NumberRule.NumberType.LONG, messageResId = R.string.invalid_phone_number_numeric)
    private EditText mobileNumberEditText;
    @Required(order = 5)
    @Email(order = 6, messageResId = R.string.invalid_email_short)
    private EditText emailEditText;
    private Validator profileValidator;
    private ButtonPlus submitButton;
    private ButtonPlus cancelButton;

    /**
     * These hold the user's values from just before the last successful submit. They stay null
     * until then, so undoUserUpdates called earlier writes nulls into the user.
     */
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View viewRoot = inflater.inflate(R.layout.fragment_settings_profile, container, false);

        // Initialize all control references inside the view
        firstNameEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.profile_first_name_edittext)).getEditText();
        firstNameEditText.setHint(R.string.registration_first_name_hint);

        lastNameEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.profile_last_name_edittext)).getEditText();
        lastNameEditText.setHint(R.string.registration_last_name_hint);

        mobileNumberEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.profile_mobile_number_edittext)).getEditText();
        mobileNumberEditText.setHint(R.string.registration_mobile_number_hint);
        mobileNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        emailEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.profile_email_edittext)).getEditText();
        emailEditText.setHint(R.string.registration_email_hint);
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        submitButton = (ButtonPlus) viewRoot.findViewById(R.id.profile_submit);
        submitButton.setOnClickListener(this);

        cancelButton = (ButtonPlus) viewRoot.findViewById(R.id.profile_cancel);
        cancelButton.setOnClickListener(this);

        // Get pre-populated data from User model.
        User user = AppState.getInstance().getCurrentUser();
        // A current user must already be in AppState, or these calls throw a NullPointerException.
        firstNameEditText.setText(user.getFirst_name());
        lastNameEditText.setText(user.getLast_name());
        mobileNumberEditText.setText(user.getPhone_number());
        emailEditText.setText(user.getEmail_address());

        // This must run after the fields are assigned, because put keys the custom rule on
        // mobileNumberEditText.
        initFormValidation();

        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume so it is restored when this screen returns to the
        // front.
        getActivity().getActionBar().setTitle(R.string.title_activity_settings_update_profile);
    }

    /**
     * Builds the validator for this fragment's annotated fields and adds the custom phone rule and
     * the result listener.
     */
    private void initFormValidation() {
        // Init Validation
        profileValidator = new Validator(this);

        // Add phone number validation
        Rule<EditText> phoneNumberValidation = new Rule<EditText>(getResources().getString(R.string.invalid_phone_number)) {
            @Override
            public boolean isValid(EditText view) {
                String rawNumber = "";
                if (view.getText() != null) {
                    rawNumber = view.getText().toString();
                }
                boolean isValid = false;

                // An empty field passes here, which leaves the missing-value message to the
                // @Required rule.
                if (rawNumber.length() == 0) {
                    return true;
                }
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse("+1" + rawNumber, "");
                    isValid = phoneUtil.isPossibleNumber(numberProto);
                } catch (NumberParseException e) {
                    isValid = false;
                }

                return isValid;
            }
        };
        profileValidator.put(mobileNumberEditText, phoneNumberValidation);


        // Add validator listeners
        profileValidator.setValidationListener(profileValidationListener);
    }

    /**
     * Handles the outcome of profileValidator.validate(), which runs when Submit is pressed.
     */
    Validator.ValidationListener profileValidationListener = new Validator.ValidationListener() {

        @Override
        public void onValidationSucceeded() {
            // Cache the original values so undoUserUpdates() can restore them,
            // then apply the edited values to the current user.

            User user = AppState.getInstance().getCurrentUser();
            // The old values must be saved before the setters below run; in the other order the
            // snapshot would hold the edits and undo would change nothing.
            firstName = user.getFirst_name();
            lastName = user.getLast_name();
            mobileNumber = user.getPhone_number();
            email = user.getEmail_address();

            // The edits change the shared User right away, before the job runs; undoUserUpdates is
            // the way to reverse them.
            user.setFirst_name(firstNameEditText.getText().toString());
            user.setLast_name(lastNameEditText.getText().toString());
            user.setPhone_number(mobileNumberEditText.getText().toString());
            user.setEmail_address(emailEditText.getText().toString());

            EventBus.getDefault().post(new ShowLoadingDialogEvent());

            // Queuing returns at once; this fragment does not handle the job's result.
            SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new UpdateAccountJob());
        }

        @Override
        public void onValidationFailed(View failedView, Rule<?> failedRule) {
            String message = failedRule.getFailureMessage();

            // Only an EditText gets focus and the error message; any other failing view gets no
            // feedback.
            if (failedView instanceof EditText) {
                failedView.requestFocus();
                ((EditText) failedView).setError(message);
            }
        }
    };

    /**
     * Puts back the values saved in onValidationSucceeded. It is only meaningful after a
     * successful submit.
     */
    public void undoUserUpdates() {
        User user = AppState.getInstance().getCurrentUser();
        user.setFirst_name(firstName);
        user.setLast_name(lastName);
        user.setPhone_number(mobileNumber);
        user.setEmail_address(email);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view falls through with no effect.
        switch (v.getId()) {
            case R.id.profile_submit:
                profileValidator.validate();
                break;
            case R.id.profile_cancel:
                getActivity().finish();
                break;
        }
    }
}
