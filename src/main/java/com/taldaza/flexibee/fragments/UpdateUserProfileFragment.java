/*
 * Shows a profile screen with save and skip buttons. Skip opens MainActivity and finishes the host
 * activity. Save calls prepareUserBean and then sends mUserBean in an UpdateUserProfileRequest. On
 * status 200 that request's callback takes the same path as skip; on any other status it shows a
 * generic error dialog.
 */
package com.taldaza.flexibee.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.beans.GsonUpdateUserProfile;
import com.taldaza.flexibee.beans.UserBean;
import com.taldaza.flexibee.network.requests.UpdateUserProfileRequest;
import com.taldaza.flexibee.utility.DialogsManager;

@Deprecated
public class UpdateUserProfileFragment extends SherlockFragment {

    private Button btnSave;
    private Button btnSkip;
    private UserBean mUserBean;

    public static UpdateUserProfileFragment newInstance() {
        return new UpdateUserProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set each time the view is built, and getSherlockActivity requires the host
        // to be a SherlockFragmentActivity.
        getSherlockActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.update_profile));
        View view = inflater.inflate(R.layout.fragment_update_user_profile, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(mOnClickListener);
        btnSkip = (Button) view.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(mOnClickListener);
    }

    /**
     * Unlike the other fragments, this listener has package access, not private.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnSave:
                    save();
                    break;

                case R.id.btnSkip:
                    skip();
                    break;

                default:
                    break;
            }
        }
    };

    private void save() {
        prepareUserBean();
        postUpdate();
    }

    /**
     * Finishing the host means back from MainActivity does not return to this screen.
     */
    private void skip() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void prepareUserBean() {
    }

    private void postUpdate() {
        new UpdateUserProfileRequest(getActivity(), mUserBean) {

            @Override
            public void onCallBack(String url, GsonUpdateUserProfile result, int status) {
                // Only the status decides success; the returned result is not read.
                if (status == 200) {
                    skip();
                } else {
                    DialogsManager.showDialog(getActivity(), R.string.error, R.string.error_unknown);
                }
            }
        }.post();
    }

}
