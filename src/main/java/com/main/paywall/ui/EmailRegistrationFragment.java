/*
 * A form that checks the email and password when its register button is pressed, then gives the
 * host a LoginHelper carrying them along with the trimmed name and zip fields. The host must
 * implement Interaction. The register button is disabled while the host works and is enabled again
 * only through updateUI. Cancel goes straight to the host.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.util.Common;
import com.selrator.maincontroller.R;

import java.util.regex.Pattern;

/**
 * The registration form with an email and a password: the fields are checked when the form is
 * sent, then the host registers the account.
 */
public class EmailRegistrationFragment extends Fragment {

    /**
     * What the form asks of its host.
     */
    public interface Interaction {
        /**
         * Receives the checked email and password plus first name, last name and zip, which may be
         * empty because they are never checked.
         */
        void connectForResgistration(LoginHelper helper);

        void cancelRegistration();

        /**
         * Null means the password is only checked for being non-empty.
         */
        Pattern getRegistrationPasswordPatternFromClient();

        void setTitle(String title);

        void showProgress(boolean show);
    }

    private Interaction interaction;
    private Button registerButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both overloads set the host; the cast throws if the host does not implement Interaction.
        interaction = (Interaction) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interaction = (Interaction) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host.
        interaction = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        interaction.setTitle(getString(R.string.resgister_action));
        final TextInputLayout email = view.findViewById(R.id.email_input_layout);
        final TextInputLayout password = view.findViewById(R.id.pass_input_layout);
        final EditText firstName = view.findViewById(R.id.first_name_input);
        final EditText lastName = view.findViewById(R.id.last_name_input);
        final EditText zipCode = view.findViewById(R.id.zip_code_input);
        // Kept in a field so updateUI can reach the button after this method returns.
        registerButton = view.findViewById(R.id.action_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is not, so any spaces in the password
                // count toward the pattern.
                String emailText = email.getEditText().getText().toString().trim();
                String passwordText = password.getEditText().getText().toString();
                Pattern passwordPattern = interaction.getRegistrationPasswordPatternFromClient();
                // Old errors are cleared first, and the checks below stop at the first failure, so
                // each press shows at most one error.
                email.setError(null);
                password.setError(null);
                if (TextUtils.isEmpty(emailText)) {
                    email.setError(getString(R.string.login_field_cannot_be_blank));
                } else if (!Common.emailPattern.matcher(emailText).matches()) {
                    email.setError(getString(R.string.invalid_email_address));
                } else if (TextUtils.isEmpty(passwordText)) {
                    password.setError(getString(R.string.login_field_cannot_be_blank));
                } else if (passwordPattern != null && !passwordPattern.matcher(passwordText).matches()) {
                    password.setError(getString(R.string.invalid_password));
                } else {
                    // Reached only when the email is present and well formed and the password is
                    // present and matches the pattern, if there is one.
                    LoginHelper helper = new LoginHelper(emailText, passwordText);
                    helper.firstName = firstName.getText().toString().trim();
                    helper.lastName = lastName.getText().toString().trim();
                    helper.zipCode = zipCode.getText().toString().trim();
                    // The button is disabled before the host is called, so a second press can't
                    // send the form twice.
                    updateUI(true, getString(R.string.resgister_action));
                    interaction.connectForResgistration(helper);
                }
            }
        });
        view.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.cancelRegistration();
            }
        });
    }

    /**
     * Keeps the register button off while the account is made (progress), else enables it again,
     * with the label given (none: unchanged).
     */
    public void updateUI(boolean progress, String buttonText) {
        // Before onViewCreated the button is null and the call does nothing.
        if (registerButton != null) {
            registerButton.setEnabled(!progress);
            if (!TextUtils.isEmpty(buttonText)) {
                registerButton.setText(buttonText);
            }
        }
    }
}
