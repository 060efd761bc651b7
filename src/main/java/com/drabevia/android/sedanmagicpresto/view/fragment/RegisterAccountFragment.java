/*
 * Collects registration details, validates them and starts account registration for a new User.
 * onCreateView binds the fields and attaches one text watcher to both password fields. The watcher
 * swaps the confirm-password label's icon depending on whether the two entries match. It also
 * builds a Saripaar Validator that combines field annotations with two custom rules: a
 * libphonenumber phone check and a provider-code lookup. Submit runs validation. On success, the
 * listener builds a User from the form, stores it as AppState's current user, stores the password
 * in AppProperties, posts ShowLoadingDialogEvent and queues RegisterAccountJob. On failure, the
 * failing field gets focus and the rule's message.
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

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.job.RegisterAccountJob;
import com.drabevia.android.sedanmagicpresto.model.Provider;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import de.greenrobot.event.EventBus;

public class RegisterAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * The provider code has the lowest order, so its required check runs first. Order values only
     * rank the rules, so the unused 2 does not shift anything.
     */
    @Required(order = 1)
    private EditText providerCodeEditText;
    @Required(order = 3)
    private EditText accountNumberEditText;
    @Required(order = 4)
    private EditText profileIdEditText;
    @Required(order = 5)
    private EditText firstNameEditText;
    @Required(order = 6)
    private EditText lastNameEditText;
    @Required(order = 7)
    @NumberRule(order = 8, type = NumberRule.NumberType.LONG, messageResId = R.string.invalid_phone_number_numeric)
    private EditText mobileNumberEditText;
    @Required(order = 9)
    @Email(order = 10, messageResId = R.string.invalid_email_short)
    private EditText emailEditText;
    @Required(order = 11)
    @Password(order = 12, messageResId = R.string.invalid_password)
    private EditText passwordEditText;
    @Required(order = 13)
    @ConfirmPassword(order = 14, messageResId = R.string.passwords_dont_match)
    private EditText confirmPasswordEditText;
    /**
     * Its left icon shows whether the two password entries currently match.
     */
    private TextView confirmPasswordLabel;

    private ButtonPlus submitButton;
    private Validator registrationValidator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The fragment instance and its fields survive configuration changes. The views are still
        // inflated again here and every field is reassigned.
        setRetainInstance(true);

        View viewRoot = inflater.inflate(R.layout.fragment_register_account, container, false);

        // Initialize all control references inside the view
        providerCodeEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_provider_code_edittext)).getEditText();
        providerCodeEditText.setHint(R.string.registration_provider_code_hint);

        accountNumberEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_account_number_edittext)).getEditText();
        accountNumberEditText.setHint(R.string.registration_account_number_hint);

        profileIdEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_profile_id_edittext)).getEditText();
        profileIdEditText.setHint(R.string.registration_profile_id_hint);
        // This field gets the email keyboard layout.
        profileIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        firstNameEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_first_name_edittext)).getEditText();
        firstNameEditText.setHint(R.string.registration_first_name_hint);

        lastNameEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_last_name_edittext)).getEditText();
        lastNameEditText.setHint(R.string.registration_last_name_hint);

        mobileNumberEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_mobile_number_edittext)).getEditText();
        mobileNumberEditText.setHint(R.string.registration_mobile_number_hint);
        mobileNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        emailEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_email_edittext)).getEditText();
        emailEditText.setHint(R.string.registration_email_hint);
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The view is cast to TextViewPlus but kept as a plain TextView, because only compound
        // drawables are set on it.
        confirmPasswordLabel = (TextViewPlus) viewRoot.findViewById(R.id.registration_confirm_password_label);

        // One watcher serves both password fields. It reads both fields each time it fires, rather
        // than the Editable passed in, so either edit compares the full current texts.
        TextWatcher confirmPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For "abc" against "abc" the icon is pass; for "abc" against "ab" it is
                // pass_confirm. Two empty fields count as equal and show pass.
                if (passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                    confirmPasswordLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pass, 0, 0, 0);
                } else {
                    confirmPasswordLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pass_confirm, 0, 0, 0);
                }
            }
        };

        passwordEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_password_edittext)).getEditText();
        passwordEditText.setHint(R.string.registration_password_hint);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.addTextChangedListener(confirmPasswordWatcher);

        confirmPasswordEditText = ((EditTextWithDeleteButton)viewRoot.findViewById(R.id.registration_confirm_password_edittext)).getEditText();
        confirmPasswordEditText.setHint(R.string.registration_confirm_password_hint);
        confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEditText.addTextChangedListener(confirmPasswordWatcher);

        submitButton = (ButtonPlus) viewRoot.findViewById(R.id.registration_submit);
        submitButton.setOnClickListener(this);

        // This must run after every field is assigned, because put keys the custom rules on
        // mobileNumberEditText and providerCodeEditText.
        initFormValidation();

        return viewRoot;
    }

    /**
     * Builds the validator for this fragment's annotated fields and adds the phone rule, the
     * provider-code rule and the result listener.
     */
    private void initFormValidation() {
        // Init Validation
        registrationValidator = new Validator(this);

        // Add phone number validation
        Rule<EditText> phoneNumberValidation = new Rule<EditText>(getResources().getString(R.string.invalid_phone_number)) {
            @Override
            public boolean isValid(EditText view) {
                String rawNumber = "";
                if (view.getText() != null) {
                    rawNumber = view.getText().toString();
                }
                boolean isValid = false;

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

        // Add provider-code validation
        Rule<EditText> providerCodeValidation = new Rule<EditText>(getResources().getString(R.string.invalid_provider_code)) {
            @Override
            public boolean isValid(EditText view) {
                boolean isValid = false;
                // This reads the provider-code field directly instead of the view argument; both
                // are the same field, because the rule is registered on it.
                Provider provider = SedanMagicPrestoApplication.getProviderFromCode(providerCodeEditText.getText().toString());
                if (provider != null) {
                    isValid = true;
                }
                return isValid;
            }
        };

        // Both custom rules are added next to the annotation rules on the same fields.
        registrationValidator.put(mobileNumberEditText, phoneNumberValidation);
        registrationValidator.put(providerCodeEditText, providerCodeValidation);

        // Add validator listeners
        registrationValidator.setValidationListener(registrationValidationListener);
    }

    /**
     * Handles the outcome of registrationValidator.validate(), which runs when Submit is pressed.
     */
    Validator.ValidationListener registrationValidationListener = new Validator.ValidationListener() {

        @Override
        public void onValidationSucceeded() {
            User user = new User();
            // The provider is looked up again here. It is non-null only because
            // providerCodeValidation passed for this same text.
            Provider provider = SedanMagicPrestoApplication.getProviderFromCode(providerCodeEditText.getText().toString());
            // The user stores both the provider's server id and the typed code.
            user.setProvider_id(provider.getServerId());
            user.setProviderCode(providerCodeEditText.getText().toString());
            user.setProvider_account_id(accountNumberEditText.getText().toString());
            user.setProvider_subaccount_id("0");
            user.setProfile_id(profileIdEditText.getText().toString());
            user.setFirst_name(firstNameEditText.getText().toString());
            user.setLast_name(lastNameEditText.getText().toString());
            user.setPhone_number(mobileNumberEditText.getText().toString());
            user.setEmail_address(emailEditText.getText().toString());
            user.setPassword(passwordEditText.getText().toString());

            // RegisterAccountJob is built with no arguments, so none of the form data is passed to
            // it directly. It only reaches the job through what is stored in shared state here and
            // on the next line.
            AppState.getInstance().setCurrentUser(user);
            // AppState hands the job the stored password, so the typed one is stored for it.
            AppProperties.getInstance().setPassword(user.getPassword());

            // The loading dialog is requested before the job is queued, so it is showing while the
            // job runs.
            EventBus.getDefault().post(new ShowLoadingDialogEvent());

            SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new RegisterAccountJob());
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


    @Override
    public void onClick(View v) {
        // Only the submit button is handled; any other view ID does nothing.
        switch (v.getId()) {
            case R.id.registration_submit:
                registrationValidator.validate();
                break;
        }
    }
}
