/*
 * Shows an email and password sign-in form plus Google and FB provider buttons, and hands each
 * login request to the hosting activity through the Interaction callbacks. Text changes and focus
 * changes of both fields, two subjects carrying click-time error messages, and a progress subject
 * are combined into a ViewState. Each new state enables or disables the login button, sets error
 * text on whichever field has focus, and forwards the progress flag to the host. The host must
 * implement Interaction because onAttach casts to it, and it can later call updateUI to end
 * progress or relabel the button.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.dorbeza.config.AccountConfig;
import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.maincontroller.R;
import com.selrator.utils.RxBindings;
import com.selrator.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.subjects.BehaviorSubject;

public class LoginFragment extends Fragment {
  private Interaction interaction;
  private Button loginButton;
  private Button auth0LoginButton;
  private Button sWGLoginButton, fbLoginButton;
  private TextInputLayout email;
  private TextInputLayout password;
  /**
   * Holds the email error pushed by a login click. A text change pushes null to clear it, and the
   * initial null gives emailFocus a first value so combineLatest can start.
   */
  private BehaviorSubject<String> mLoginValidation = BehaviorSubject.create((String) null);
  private BehaviorSubject<String> mPasswordValidation = BehaviorSubject.create((String) null);
  /**
   * Starts false so the combined stream has a value. Login clicks set it true, and updateUI is the
   * only way to set it back.
   */
  private BehaviorSubject<Boolean> progressChanges = BehaviorSubject.create(false);
  private Context context;
  /**
   * The single combined pipeline subscription, replaced in onViewCreated and released in onDetach.
   */
  private Subscription subscription = null;

  /**
   * A null pattern accepts anything and a null EditText counts as empty text. With skipEmpty
   * false, an empty value is matched against the pattern like any other value.
   */
  private boolean validateField(EditText editText, Pattern pattern, boolean skipEmpty) {
    CharSequence value = editText == null ? "" : editText.getText();
    if (skipEmpty && TextUtils.isEmpty(value)) return true;
    return pattern == null || pattern.matcher(value).matches();
  }

  //Creates the styled "Forgot your password" text
  private CharSequence makePasswordRestoreText() {
    // Each of the three parts gets the style at the same position, so only the middle part is
    // drawn in the link colour.
    return new TextFormatter().parts(
            getString(R.string.login_forgot_your_password_part1),
            getString(R.string.login_forgot_your_password_part2),
            getString(R.string.login_forgot_your_password_part3)
    ).format(
            new TextFormatter.TextStyle(
                    0,
                    false,
                    0
            ),
            new TextFormatter.TextStyle(
                    ContextCompat.getColor(getActivity(), R.color.link),
                    false,
                    0,
                    true
            ),
            new TextFormatter.TextStyle(
                    0,
                    false,
                    0
            )
    );
  }

  /**
   * Two parts: the second is drawn in the link colour and the first is left plain.
   */
  private CharSequence makeSignUpText() {
    return new TextFormatter().parts(
            getString(R.string.login_create_account_part1),
            getString(R.string.login_create_account_part2)
    ).format(
            new TextFormatter.TextStyle(
                    0,
                    false,
                    0
            ),
            new TextFormatter.TextStyle(
                    ContextCompat.getColor(getActivity(), R.color.link),
                    false,
                    0,
                    true
            )
    );
  }

  /**
   * Both onAttach overloads set the same fields because a platform may call either one. The cast
   * throws ClassCastException if the host does not implement Interaction.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    interaction = (Interaction) activity;
    context = activity;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    interaction = (Interaction) context;
    this.context = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().trackAuthenticationView();
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.interaction = null;
    // Unsubscribing stops onViewStateChanged, which calls interaction, from running once
    // interaction has been cleared.
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final IMainApp mainApp = (IMainApp) getActivity().getApplication();
    AppConfig appConfig = mainApp.getConfigManager().getAppConfig();
    email = (TextInputLayout) view.findViewById(R.id.email_input_layout);
    password = (TextInputLayout) view.findViewById(R.id.pass_input_layout);
    final TextView restorePasswordView = (TextView) view.findViewById(R.id.action_forgot_password);
    final TextView signUpView = (TextView) view.findViewById(R.id.action_sign_up);
    loginButton = (Button) view.findViewById(R.id.action_login);
    sWGLoginButton = (Button) view.findViewById(R.id.action_swg);
    fbLoginButton = (Button) view.findViewById(R.id.action_fb);
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) signUpView.getLayoutParams();


    // Each keystroke pushes null into mLoginValidation, so an error set by a login click
    // disappears as soon as the user edits the field.
    Observable<CharSequence> emails = RxBindings.textChanges(email.getEditText()).doOnNext(new Action1<CharSequence>() {
      @Override
      public void call(CharSequence charSequence) {
        mLoginValidation.onNext(null);
      }
    });

    Observable<CharSequence> passwords = RxBindings.textChanges(LoginFragment.this.password.getEditText()).doOnNext(new Action1<CharSequence>() {
      @Override
      public void call(CharSequence charSequence) {
        mPasswordValidation.onNext(null);
      }
    });

    // Validation starts once the field has lost focus for the first time
    final AtomicBoolean emailHasBeenFocused = new AtomicBoolean(false);
    // Until the field first loses focus, focus events map to null. From the first focus loss on,
    // every focus change, gain or loss, re-validates. For example, focus in gives null, focus out
    // on blank text gives the blank message, and focusing in again still gives that message.
    // Click-time errors from mLoginValidation are merged in.
    Observable<String> emailFocus = RxBindings.focusChanges(email.getEditText())
        .map(new Func1<Boolean, String>() {
          @Override
          public String call(Boolean isFocused) {
            if (!isFocused || emailHasBeenFocused.get()) {
              emailHasBeenFocused.set(true);
              // The text is trimmed, so whitespace-only input counts as blank here. validateField
              // checks the untrimmed text.
              if (TextUtils.isEmpty(email.getEditText().getText().toString().trim())) {
                return getString(R.string.login_field_cannot_be_blank);
              } else if (!validateField(email.getEditText(), Common.emailPattern, true)) {
                return getString(R.string.invalid_email_address);
              }
              return null;
            }
            return null;
          }
        }).mergeWith(mLoginValidation);

    final AtomicBoolean pwHasBeenFocused = new AtomicBoolean(false);
    Observable<String> passwordFocus = RxBindings.focusChanges(LoginFragment.this.password.getEditText())
        .map(new Func1<Boolean, String>() {
          @Override
          public String call(Boolean isFocused) {
            if (!isFocused || pwHasBeenFocused.get()) {
              pwHasBeenFocused.set(true);
              if (TextUtils.isEmpty(LoginFragment.this.password.getEditText().getText().toString().trim())) {
                return getString(R.string.login_field_cannot_be_blank);
              } else if (!validateField(LoginFragment.this.password.getEditText(), interaction.getPasswordPatternFromClient(), true)) {
                return getString(R.string.invalid_password);
              }
              return null;
            }
            return null;
          }
        }).mergeWith(mPasswordValidation);

    // If the view is created again, the old pipeline is dropped first so two pipelines never drive
    // the same widgets.
    if (subscription != null) {
      subscription.unsubscribe();
    }
    // combineLatest emits nothing until all five sources have emitted. The subjects merged into
    // the focus streams, and progressChanges, supply first values, so the two text streams decide
    // when the first state appears.
    subscription = Observable.
        combineLatest(emails, passwords, emailFocus, passwordFocus, progressChanges, new Func5<CharSequence, CharSequence, String, String, Boolean, ViewState>() {
          @Override
          public ViewState call(CharSequence loginText, CharSequence passwordText, String loginValidationMessage, String passwordValidationMessage, Boolean showProgress) {
            ViewState viewState = new ViewState();
            viewState.loginText = loginText;
            viewState.passwordText = passwordText;
            viewState.loginValidationMessage = loginValidationMessage;
            viewState.passwordValidationMessage = passwordValidationMessage;
            viewState.showProgress = showProgress;
            return viewState;
          }
        }).subscribe(new Action1<ViewState>() {
          @Override
          public void call(ViewState viewState) {
            onViewStateChanged(viewState);
          }
        });

    restorePasswordView.setText(makePasswordRestoreText());
    restorePasswordView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        interaction.gotoRestorePassword();
      }
    });

    signUpView.setText(makeSignUpText());
    signUpView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This handler also casts the host to LoginActivity, so it throws if the host is some
        // other Interaction implementer.
        interaction.gotoSignUp();
        ((LoginActivity) getActivity()).toggleLoginRegisterState(1);
      }
    });

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The click checks both fields with skipEmpty false and pushes the results into the
        // subjects. The messages then reach the screen through combineLatest, but only on the
        // field that has focus.
        final boolean emailOk = validateField(email.getEditText(), Common.emailPattern, false);
        mLoginValidation.onNext(!emailOk ? getString(R.string.invalid_email_address) : null);

        final boolean passwordOk = validateField(password.getEditText(), interaction.getPasswordPatternFromClient(), false);
        mPasswordValidation.onNext(!passwordOk ? getString(R.string.invalid_password) : null);

        // Only when both fields pass does it set progress to true, which disables the login button
        // through isLoginButtonEnabled until the host calls updateUI(false, …).
        if (emailOk && passwordOk) {
          ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().trackSignInAttempt();
          Utils.hideKeyboard(getActivity());
          progressChanges.onNext(true);
          interaction.connectForLogin(new LoginHelper(email.getEditText().getText().toString(), password.getEditText().getText().toString()));
        }
      }
    });

    // Reads the account settings by casting the config manager to DefaultConfigManager and its
    // config to the dorbeza AppConfig. Either cast throws if the app uses other types. The Google
    // button stays visible only when the settings exist and enable it.
    final AccountConfig accountConfig = ((com.dorbeza.config.AppConfig) ( (DefaultConfigManager) ((IMainApp) context.getApplicationContext()).getConfigManager()).getAppConfig()).getAccount();
    if (accountConfig != null && accountConfig.getSWGEnabled()) {
      sWGLoginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // The provider buttons skip field validation and only raise progress before asking the
          // host to log in.
          progressChanges.onNext(true);
          interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.GOOGLE));
        }
      });
    } else {
      sWGLoginButton.setVisibility(View.GONE);
    }

    fbLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        progressChanges.onNext(true);
        interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.FB));
      }
    });
  }

  private void onViewStateChanged(ViewState viewState) {
    loginButton.setEnabled(viewState.isLoginButtonEnabled());

    // Only the focused field's error is rewritten, so an unfocused field keeps whatever error it
    // last showed. The error state is reset and then the new message is applied, and a null
    // message leaves the field cleared.
    if (email.hasFocus()) {
      email.setHintAnimationEnabled(false);
      email.setError("");
      email.setErrorEnabled(false);
      email.setError(viewState.loginValidationMessage);
    }

    if (password.hasFocus()) {
      password.setHintAnimationEnabled(false);
      password.setError("");
      password.setErrorEnabled(false);
      password.setError(viewState.passwordValidationMessage);
    }

    // The progress flag is forwarded to the host on every state, even when it has not changed.
    interaction.showProgress(viewState.showProgress);
  }

  /**
   * Called by the host. The progress flag goes through the same pipeline, so it also updates the
   * button's enabled state. A null or empty label leaves the button text unchanged.
   */
  public void updateUI(boolean progress, String buttontext) {
    progressChanges.onNext(progress);
    if (!TextUtils.isEmpty(buttontext)) {
      loginButton.setText(buttontext);
    }
  }

  static class ViewState {
    CharSequence loginText;
    CharSequence passwordText;
    String loginValidationMessage;
    String passwordValidationMessage;
    boolean showProgress;

    /**
     * Enabled only when both fields have text, there is no error message and no progress. For
     * example, with text "a" in both fields and a password message set, it returns false.
     */
    boolean isLoginButtonEnabled() {
      return !TextUtils.isEmpty(loginText) && !TextUtils.isEmpty(passwordText) && loginValidationMessage == null
          && passwordValidationMessage == null && !showProgress;
    }
  }

  /**
   * Callbacks the host activity must provide. Navigation and login are delegated here, and the
   * password rule is supplied here.
   */
  public interface Interaction {
    void gotoSignUp();

    void gotoRestorePassword();

    Pattern getPasswordPatternFromClient();

    void showProgress(boolean showProgress);

    void connectForLogin(LoginHelper loginHelper);

  }
}
