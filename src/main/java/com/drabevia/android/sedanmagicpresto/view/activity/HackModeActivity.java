/*
 * Lets a user point the app at another server, either by typing a URL or by picking a preset from
 * a spinner, which copies the choice into the text field. Submitting runs Saripaar validation over
 * the annotated field. On success, a changed URL is stored in AppProperties, the user is logged
 * out, and the activity closes with RESULT_CODE_LOGOUT; an unchanged URL just closes it. On resume
 * the field is filled with the stored URL whenever it is empty.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;

import java.util.ArrayList;
import java.util.Collections;

public class HackModeActivity extends BaseFragmentActivity
        implements View.OnClickListener {
    ArrayList<String> servers;
    Validator validator;
    /**
     * The Validator built with this activity checks this annotated field; an empty value fails and
     * ends in onValidationFailed.
     */
    @Required(order = 1)
    private EditText serverUrl;
    private Spinner serversSpinner;
    private ButtonPlus submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hack_mode);

        serversSpinner = (Spinner) findViewById(R.id.hack_mode_servers);
        servers = new ArrayList<>();
        servers.add(getString(R.string.hack_mode_server_presets));
        servers.add("https://api.example");
        servers.add("https://dev-api.example");
        servers.add("https://qa1-api.example");
        Collections.sort(servers);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, servers);
        serversSpinner.setAdapter(adapter);

        submitButton = (ButtonPlus) findViewById(R.id.hack_mode_submit);
        submitButton.setOnClickListener(this);

        // The EditText sits inside the custom control; the validator and listeners all work on
        // that inner field.
        serverUrl = ((EditTextWithDeleteButton) findViewById(R.id.hack_mode_url_edittext)).getEditText();
        serverUrl.setHint(R.string.hack_mode_server_url_hint);
        serverUrl.setTextSize(16.0f);
        serverUrl.setPadding(0, 0, 0, 0);

        serverUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Any edit, including the setText done when a preset is chosen, resets the spinner to
            // position 0. A preset therefore fills the field once, and then the spinner returns to
            // position 0.
            @Override
            public void afterTextChanged(Editable editable) {
                /* set spinner back to default */
                serversSpinner.setSelection(0);
            }
        });

        serversSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 never writes to the field, so the reset above does not change the
                // text or trigger another round.
                if (position != 0) {
                    serverUrl.setText(servers.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        validator = new Validator(this);
        validator.setValidationListener(validationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar(getString(R.string.title_activity_server_settings));

        // Only an empty field is filled, so text already in the field is kept across a resume.
        if (serverUrl.getText().length() == 0) {
            serverUrl.setText(AppProperties.getInstance().getServerURL());
        }

    }


    /*
     * View Listener
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hack_mode_submit:
                // The result comes back through validationListener, not as a return value.
                validator.validate();
                break;
        }
    }

    Validator.ValidationListener validationListener = new Validator.ValidationListener() {
        @Override
        public void onValidationSucceeded() {
            String inputText = serverUrl.getText().toString();
            // Resubmitting the stored address neither logs out nor reports RESULT_CODE_LOGOUT; the
            // activity then finishes without setting a result.
            if (!AppProperties.getInstance().getServerURL().equals(inputText)) {
                AppProperties.getInstance().setServerURL(inputText);
                // The new URL is saved first, then the user is logged out, then RESULT_CODE_LOGOUT
                // is reported to the caller.
                AppState.getInstance().logout();
            /* set results and return */
                setResult(Constants.RESULT_CODE_LOGOUT);
                finish();
            } else {
                finish();
            }
        }

        @Override
        public void onValidationFailed(View view, Rule<?> rule) {
            String message = rule.getFailureMessage();
            // Only EditText views get focus and the inline error message; failures on any other
            // view are ignored.
            if (view instanceof EditText) {
                view.requestFocus();
                ((EditText) view).setError(message);
            }
        }
    };
}
