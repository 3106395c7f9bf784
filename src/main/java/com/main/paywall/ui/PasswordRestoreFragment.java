/*
 * Shows a single email field for requesting a password reset and switches to a success panel when
 * the host calls submittedEmailForPassportRestore. Submit validates the email, shows an inline
 * error when it is invalid, and otherwise passes the address to the host. The cancel, login and
 * sign-up links also delegate to the host through Interaction. Text changes and focus losses are
 * combined into a ViewState that drives only the submit button's enabled state, and the
 * subscription is released in onDetach.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.main.paywall.TextFormatter;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.design.widget.AutoResetTextInputLayout;
import com.selrator.maincontroller.R;
import com.selrator.utils.RxBindings;
import com.selrator.utils.Utils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class PasswordRestoreFragment extends Fragment {
  private Interaction interaction;
  private AutoResetTextInputLayout emailView;
  private View submitView, submitContainer, successContainer;
  /**
   * The initial null gives emailFocus a value before any focus loss, so combineLatest can emit as
   * soon as text arrives.
   */
  private BehaviorSubject<String> mEmailValidations = BehaviorSubject.create((String) null);
  private Subscription subscription;

  /**
   * Empty text is invalid whatever the pattern accepts. When the email is invalid, the error is
   * set on the layout as a side effect, and a valid result does not clear it here.
   */
  private boolean validateEmail() {

    CharSequence value = emailView.getEditText() == null ? "" : emailView.getEditText().getText();
    boolean isValid = !TextUtils.isEmpty(value) && Common.emailPattern.matcher(value).matches();
    if (!isValid) {
      emailView.setError(getString(R.string.invalid_email_address));
    }
    return isValid;
  }

  //Creates the styled "Create An Account" text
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

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Both overloads resolve the host as Interaction, and castOrThrow handles a host that does not
    // implement it.
    interaction = Utils.castOrThrow(activity, Interaction.class);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    interaction = Utils.castOrThrow(context, Interaction.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().trackForgotPasswordView();
    return inflater.inflate(R.layout.fragment_password_restore, container, false);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The title is reset while the host is still reachable, before the reference is dropped.
    interaction.setTitle(null);
    interaction = null;
    if (subscription != null) {
      subscription.unsubscribe();
    }
    subscription = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    emailView = (AutoResetTextInputLayout) view.findViewById(R.id.email_input_layout);
    submitContainer = view.findViewById(R.id.submit_container);
    successContainer = view.findViewById(R.id.success_container);
    submitView = view.findViewById(R.id.action_submit);
    // Each new view starts on the form with the success panel hidden.
    submitContainer.setVisibility(View.VISIBLE);
    successContainer.setVisibility(View.GONE);
    submitView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A valid address clears the message, hides the keyboard and submits the untrimmed text.
        // An invalid one pushes the message, which keeps submit disabled until the next keystroke
        // clears it.
        if (validateEmail()) {
          mEmailValidations.onNext(null);
          Utils.hideKeyboard(getActivity());
          interaction.submitEmailForPasswordRestore(emailView.getEditText().getText().toString());
        } else {
          mEmailValidations.onNext(getString(R.string.invalid_email_address));
        }
      }
    });

    View cancelView = view.findViewById(R.id.action_cancel);
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        interaction.cancelRegistration();
      }
    });

    // The cancel label is restyled only when the view is a TextView, as one part in the underline
    // colour.
    if (cancelView instanceof TextView) {
      ((TextView) cancelView).setText(new TextFormatter().parts(getString(R.string.login_restore_cancel)).format(
              new TextFormatter.TextStyle(
                      ContextCompat.getColor(getActivity(), R.color.underline),
                      false,
                      0,
                      true
              )
      ));
    }

    view.findViewById(R.id.action_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        interaction.gotoLogin();
      }
    });

    TextView signUpView = (TextView) view.findViewById(R.id.action_sign_up);
    signUpView.setText(makeSignUpText());
    signUpView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        interaction.gotoSignUp();
      }
    });

    // Each keystroke clears the pending message, so submit re-enables as soon as the text is
    // non-empty.
    Observable<CharSequence> emails = RxBindings.textChanges(emailView.getEditText())
        .doOnNext(new Action1<CharSequence>() {
          @Override
          public void call(CharSequence charSequence) {
            mEmailValidations.onNext(null);
          }
        });

    // Only focus losses pass the filter. Each one re-validates and also sets the layout error
    // through validateEmail.
    Observable<String> emailFocus = RxBindings.focusChanges(emailView.getEditText())
        .filter(new Func1<Boolean, Boolean>() {
          @Override
          public Boolean call(Boolean isFocused) {
            return !isFocused;
          }
        })
        .map(new Func1<Boolean, String>() {
          @Override
          public String call(Boolean isFocused) {
            return validateEmail() ? null : getString(R.string.invalid_email_address);
          }
        }).mergeWith(mEmailValidations);

    if (subscription != null) {
      subscription.unsubscribe();
    }
    // The combined state only toggles the submit button's enabled state.
    subscription = Observable.combineLatest(emails, emailFocus, new Func2<CharSequence, String, ViewState>() {
      @Override
      public ViewState call(CharSequence charSequence, String s) {
        ViewState viewState = new ViewState();
        viewState.emailText = charSequence;
        viewState.emailValidationMessage = s;
        return viewState;
      }
    }).subscribe(new Action1<ViewState>() {
      @Override
      public void call(ViewState viewState) {
        submitView.setEnabled(viewState.isSubmitEnabled());
      }
    });
  }

  /**
   * Called by the host after a successful submit. It relies on onViewCreated having set both
   * containers.
   */
  public void submittedEmailForPassportRestore() {
    submitContainer.setVisibility(View.GONE);
    successContainer.setVisibility(View.VISIBLE);
  }

  class ViewState {
    CharSequence emailText;
    String emailValidationMessage;

    boolean isSubmitEnabled() {
      // For example, text "x" with a null message enables submit, and the same text with any
      // message disables it.
      return !TextUtils.isEmpty(emailText) && emailValidationMessage == null;
    }
  }

  public interface Interaction {
    void submitEmailForPasswordRestore(String emailAddress);

    void gotoSignUp();

    void gotoLogin();

    void cancelRegistration();

    void setTitle(String title);
  }
}
