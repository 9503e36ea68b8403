/*
 * Collects a full name, email and password from the registration form and turns them into an
 * account. A click on the register button runs register(). It checks for a network connection
 * first, then requires all three fields to be non-empty, and only then passes them to
 * postRegistration. That method sends a RegisterRequest behind a cancelable progress dialog. Its
 * callback dismisses the dialog on the UI thread, then either stores and signs in the new user and
 * opens MainActivity, or shows an error dialog chosen from the status and the response.
 */
package com.taldaza.flexibee.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.network.requests.RegisterRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.ConnectionDetector;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.MixPanelUtil;
import com.taldaza.flexibee.utility.UsersUtils;

public class RegistrationFragment extends SherlockFragment implements LNTConstants {

    private static final String TAG = RegistrationFragment.class.getSimpleName();
    /**
     * These are bound in initViews and read again on every register tap, so they hold whatever the
     * user has typed at that moment.
     */
    private EditText etFullname;
    private EditText etEmail;
    private EditText etPassword;
    private Button btnRegister;

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtil.trackScreenDisplay("Register");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        etFullname = (EditText) view.findViewById(R.id.etFullname);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        btnRegister = (Button) view.findViewById(R.id.btnRegister);
        // The listener is a field initialised when the fragment is constructed, so it already
        // exists when the view is built here.
        btnRegister.setOnClickListener(mOnClickListener);
    }

    /**
     * Only the register button is wired to this listener; any other id falls to the default case
     * and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnRegister:
                    register();
                    break;

                default:
                    break;
            }
        }
    };

    private void register() {
        // The tap is tracked before any check, so attempts that later fail for lack of network or
        // empty fields are counted too.
        AnalyticsUtil.trackAction("performRegisterAccount");

        final String fullname = etFullname.getText().toString();
        final String email = etEmail.getText().toString();
        final String password = etPassword.getText().toString();

        // With no connection only the no-network dialog is shown and validation is skipped, so
        // empty fields are reported only once the device is online.
        boolean isNetworkAvailable = ConnectionDetector.isInternetAvailable(getActivity());

        if (!isNetworkAvailable) {
            DialogsManager.showDialog(getActivity(), R.string.error, R.string.error_no_network_connection);
        } else {

            if (isValid(fullname, email, password)) {

                postRegistration(fullname, email, password);

            }
        }
    }

    private void postRegistration(final String fullname, final String email, final String password) {
        // Cancelling the dialog with back only closes it; the request is not tied to the dialog,
        // so its callback still runs and dismisses it again.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
        dialog.setCancelable(true);
        // The constructor takes email before fullname, the reverse of this method's own parameter
        // order.
        new RegisterRequest(getActivity(), email, fullname, password) {
            @Override
            public void onCallBack(String url, final AppUser result, final int status) {
                // The UI work is posted to the UI thread, so onCallBack may be invoked from any
                // thread.
                // the screen may have been left before the answer came
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Status 0 is treated as no connection at all. Only 200 with a parsed
                        // result is read further, and every other status gets the generic
                        // unknown-error dialog.
                        if (status == 0) {
                            DialogsManager.showNoInternetConnection(getActivity());
                        } else if (status == 200 && result != null) {
                            if (result.success) {

                                // The local id from createUser is written into the user before
                                // Mixpanel registration and saving as the current user, so both of
                                // them see it.
                                result.user.localId = UsersUtils.createUser(getActivity(), result);

                                // register user with mixpanel
                                MixPanelUtil.getInstance(getContext()).registerUser(result);

                                updatePreference(result);
                                // startMainActivity finishes the host activity, so back from the
                                // main screen does not return to registration.
                                startMainActivity();
                            } else if (!TextUtils.isEmpty(result.error)) {
                                // The server's own error text is shown as it was received, in
                                // place of a string resource.
                                DialogsManager.showDialog(getActivity(), getString(R.string.error), result.error);
                            } else {
                                DialogsManager.showDialog(getActivity(), R.string.error, R.string.error_unknown);
                            }
                        } else {
                            DialogsManager.showDialog(getActivity(), R.string.error, R.string.error_unknown);
                        }
                    }
                });
            }
        }.post();
    }

    /**
     * TextUtils.isEmpty is true only for null or zero length, so a field of spaces passes. The
     * error dialog is shown here, so callers only need the returned boolean.
     */
    private boolean isValid(final String fullname, final String email, final String password) {

        boolean valid = false;

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(fullname)) {
            DialogsManager.showDialog(getActivity(), R.string.error, R.string.all_fields_are_required);
        } else {
            valid = true;
        }

        return valid;
    }

    private void updatePreference(AppUser appUser) {
        // The whole AppUser becomes the current user; SlidingMenuFragment reads it back to find
        // which folders to list.
        new PreferenceFactory(getActivity()).putCurrentUser(appUser);
    }

    private void startMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
