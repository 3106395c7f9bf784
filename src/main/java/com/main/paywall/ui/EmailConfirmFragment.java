package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrator.maincontroller.R;

/**
 * After a registration that must be confirmed: asks the user to follow the link sent by email,
 * with a way to have it sent again and a way to log in.
 */
public class EmailConfirmFragment extends Fragment {

    /**
     * What the screen asks of its host.
     */
    public interface Interaction {
        void resendLink();

        void gotoLogin();

        void setTitle(String title);
    }

    private Interaction interaction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        interaction = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        interaction.setTitle(getString(R.string.email_confirm_title));
        view.findViewById(R.id.action_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.resendLink();
            }
        });
        view.findViewById(R.id.action_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.gotoLogin();
            }
        });
    }
}
