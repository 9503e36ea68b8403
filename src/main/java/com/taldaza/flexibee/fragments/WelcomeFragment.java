/*
 * Presents the first screen with a choice of ways to sign in. Regular login and registration each
 * replace the fragment in frame_welcome_container with a slide animation. That change is pushed
 * onto the back stack, so back returns to this screen. Google login instead starts
 * GoogleLoginActivity and finishes the host activity. Each choice is tracked in analytics before
 * any navigation happens.
 */
package com.taldaza.flexibee.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.GoogleLoginActivity;
import com.taldaza.flexibee.utility.AnalyticsUtil;

public class WelcomeFragment extends SherlockFragment {

    Button btnGoogleLogin, btnLogin, btnRegister, btnSkipSignup;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        btnGoogleLogin = (Button) view.findViewById(R.id.btnGoogleLogin);
        btnGoogleLogin.setOnClickListener(mOnClickListener);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(mOnClickListener);
        btnRegister = (Button) view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(mOnClickListener);
    }

    /**
     * A button with any other id falls to the default case and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnLogin:
                    AnalyticsUtil.trackAction("loginRegular");
                    replaceFragment(LoginFragment.newInstance());
                    break;

                case R.id.btnRegister:
                    AnalyticsUtil.trackAction("registerAccount");
                    replaceFragment(RegistrationFragment.newInstance());
                    break;

                case R.id.btnGoogleLogin:
                    AnalyticsUtil.trackAction("loginWithGoogle");
                    startGoogleLogin();
                    break;

                default:
                    break;
            }
        }
    };

    private void replaceFragment(SherlockFragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations cover enter and exit, and then the pair played in reverse when back
        // pops this transaction.
        ft.setCustomAnimations(R.anim.intro_slide_in, R.anim.intro_slide_out, R.anim.intro_slide_in, R.anim.intro_slide_out);
        // The back stack entry is named after this class, and the fragment is replaced rather than
        // added, so only one intro screen is shown at a time.
        ft.replace(R.id.frame_welcome_container, fragment).addToBackStack(WelcomeFragment.class.getSimpleName());
        ft.commit();
    }

    private void startGoogleLogin() {
        Intent intent = new Intent(getActivity(), GoogleLoginActivity.class);
        startActivity(intent);
        // Finishing the host means back from Google login leaves the app instead of returning to
        // this screen.
        getActivity().finish();
    }
}
