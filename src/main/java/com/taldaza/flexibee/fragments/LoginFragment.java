/*
 * Logs a user in: it checks the network, validates the email and password fields, then posts a
 * LoginRequest and acts on its status. A 200 response with success stores the user through
 * UsersUtils and sets the returned local id on the result. It then registers the user with an
 * analytics helper, saves them as the current user in preferences, and replaces this screen with
 * MainActivity. Status 0 shows a no-internet message, any other non-200 status shows a generic
 * error, and a 200 response without success shows an email or password error.
 */
package com.taldaza.flexibee.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.network.requests.LoginRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.ConnectionDetector;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;
import com.taldaza.flexibee.utility.MixPanelUtil;
import com.taldaza.flexibee.utility.UsersUtils;

public class LoginFragment extends SherlockFragment implements LNTConstants {

	private static final String TAG = "LoginFragment";
	private EditText etEmail;
	private EditText etPassword;
	private Button btnLogin;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtil.trackScreenDisplay("Login");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		etEmail = (EditText) view.findViewById(R.id.etEmail);
		etPassword = (EditText) view.findViewById(R.id.etPassword);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(mOnClickListener);
	}

	/**
	 * One listener dispatches on the view id, so other buttons could share it.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLogin:
				login();
				break;

			default:
				break;
			}
		}
	};

	private void login() {
		AnalyticsUtil.trackAction("performLogin");
		String email = etEmail.getText().toString();
		String password = etPassword.getText().toString();
		// Check network connection
		if (!ConnectionDetector.isInternetAvailable(getActivity())) {
			DialogsManager.showDialog(getActivity(), R.string.error,
					R.string.error_no_network_connection);
		} else if (isValid(email, password)) {
			postLogin(email, password);
		}
	}

	private void postLogin(String email, String password) {
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
				getString(R.string.please_wait));
		// Being cancelable lets the user dismiss the spinner; the callback below still runs and
		// calls dismiss again.
		dialog.setCancelable(true);
		// New login request
		new LoginRequest(getActivity(), email, password) {

			@Override
			public void onCallBack(String url, final AppUser result,
					final int status) {
				// The callback may arrive off the main thread, so all UI work goes through
				// runOnUiThread.
				// the screen may have been left before the answer came
				if (getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Log.d(TAG, "Status: " + status);
						if (status == 0) { // No internet
							DialogsManager.showNoInternetConnection(getActivity());
						} else if (status == 200) { // Success
							// At status 200, a null result only dismisses the dialog and shows
							// nothing.
							if (result != null) {
								if (result.success) {
									int userId = UsersUtils.createUser(
											getActivity(), result);
									// The local id from createUser is set before the user is
									// saved, so preferences hold the id that other screens compare
									// with item owners and use in filters.
									result.user.localId = userId;
									MixPanelUtil.getInstance(getContext()).registerUser(result);
									updatePreference(result);
									startMainActivity();
								} else {
									DialogsManager.showDialog(getActivity(),
											R.string.error,
											R.string.error_email_password);
								}
							}
						} else { // Server error
							DialogsManager.showDialog(getActivity(),
									R.string.error, R.string.error_unknown);
						}
					}
				});
			}
		}.post();
	}

	private boolean isValid(String email, String password) { 
		boolean valid = false;
		if (!TextUtils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			etEmail.setError(null);
			if (TextUtils.isEmpty(password)) {
				etPassword.setError(getActivity().getString(
						R.string.error_password_not_valid));
			} else {
				etPassword.setError(null);
				valid = true;
			}
		} else {
			etEmail.setError(getActivity().getString(
					R.string.error_email_not_valid));
		}
		return valid;
	}

	private void updatePreference(AppUser user) {
		new PreferenceFactory(getActivity()).putCurrentUser(user);
	}

	private void startMainActivity() {
		startActivity(new Intent(getActivity(), MainActivity.class));
		// Finishing removes the login screen, so pressing back in MainActivity does not return
		// here.
		getActivity().finish();
	}

}
