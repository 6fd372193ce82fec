/*
 * Provides the Google counterpart of the role-driven social button: in the login or link role, a
 * click opens the system account chooser. onActivityResult stores the chosen account name in
 * mEmail and runs GetUsernameTask, which asks GoogleAuthUtil for an OAuth token for SCOPE on a
 * background thread and passes a non-empty token to the host's SocialOAuthTokenListener on the UI
 * thread. If the request needs the user's consent, showAuthError opens the recovery screen with
 * REQUEST_CODE_GPLUS_RECOVER_ERROR, and a successful return requests the token again with the same
 * account. Cancels and failures turn linking back into link. Unlinking clears the token saved in
 * PreferencesHelper with Google, empties it and notifies the listener.
 */
package com.symerix.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;

import java.io.IOException;

public class GPlusFragment extends Fragment
{
    // Roles this fragment can take
    private static final int ROLE_LINKING = 3;
    /**
     * Roles 3 and 4 are in-progress states set only by this fragment; the button is disabled in
     * both.
     */
    private static final int ROLE_UNLINKING = 4;
    /**
     * Public roles are set by the host through setRole.
     */
    public static final int ROLE_LOGIN = 0;
    public static final int ROLE_LINK = 1;
    public static final int ROLE_UNLINK = 2;

    // Msg and debugging vars
    private static final String TAG = "GPlusFragment";

    /**
     * Read by both the click handler and actualizeButtonUI; changing it alone does not redraw the
     * button.
     */
    private int role;
    private SocialOAuthTokenListener tokenListener;
    /**
     * Created in onCreateView; GPlusLogout reads the stored Google token through it.
     */
    private PreferencesHelper preferences;

    private TextView tvButton;
    private ImageView imgButton;
    private LinearLayout  authButton;

    // Static fields that are used by the token request and the chooser intent for Google
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.profile.emails.read https://www.googleapis.com/auth/userinfo.profile";

    /**
     * These two request codes let onActivityResult tell the account chooser apart from the
     * recovery screen.
     */
    public static final int REQUEST_CODE_GPLUS = 1000;
    public static final int REQUEST_CODE_GPLUS_RECOVER_ERROR = 1001;

    /**
     * Kept between the chooser and a recovery round trip, so a retry after recovery asks for a
     * token for the same account.
     */
    private String mEmail; // Received from newChooseAccountIntent(); passed to getToken()


    public void setRole(int role)
    {
        this.role = role;
    }

    public void actualizeButtonUI()
    {
        // tvButton is null until onCreateView, so calls made earlier do nothing; onCreateView
        // calls this method again at its end.
        if (tvButton != null)
        {
            switch (role)
            {
                case GPlusFragment.ROLE_LOGIN:
                {
                    imgButton.setImageResource(R.drawable.selectable_login_social_google);
                    imgButton.setBackgroundResource(0);

                    authButton.setGravity(Gravity.CENTER);
                    authButton.setBackgroundResource(R.color.Transparent);
                    tvButton.setVisibility(View.GONE);
                    break;
                }
                // The button is disabled while linking, so a second chooser cannot open before the
                // first finishes.
                case GPlusFragment.ROLE_LINKING:
                {
                    tvButton.setText(R.string.social_access_linking);
                    imgButton.setImageResource(R.drawable.acceso_social_google);

                    authButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    authButton.setBackgroundResource(R.drawable.selectable_background_symerix);
                    authButton.setEnabled(false);

                    tvButton.setVisibility(View.VISIBLE);
                    break;
                }
                case GPlusFragment.ROLE_LINK:
                {
                    tvButton.setText(R.string.social_access_link_google);
                    imgButton.setImageResource(R.drawable.acceso_social_google);

                    authButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    authButton.setBackgroundResource(R.drawable.selectable_background_symerix);
                    authButton.setEnabled(true);

                    tvButton.setVisibility(View.VISIBLE);
                    break;
                }
                case GPlusFragment.ROLE_UNLINK:
                {
                    tvButton.setText(R.string.social_access_unlink);
                    imgButton.setImageResource(R.drawable.acceso_social_google_active);
                    authButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    authButton.setBackgroundResource(R.drawable.selectable_background_symerix);
                    authButton.setEnabled(true);

                    tvButton.setVisibility(View.VISIBLE);
                    break;
                }
                case GPlusFragment.ROLE_UNLINKING:
                {
                    tvButton.setText(R.string.social_access_unlinking);
                    imgButton.setImageResource(R.drawable.acceso_social_google_active);
                    authButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    authButton.setBackgroundResource(R.drawable.selectable_background_symerix);
                    authButton.setEnabled(false);

                    tvButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_gplus, container, false);
        preferences = new PreferencesHelper(getActivity());

        tvButton = (TextView) v.findViewById(R.id.tv_gplus_authButton);
        imgButton = (ImageView) v.findViewById(R.id.img_gplus_authButton);

        authButton = v.findViewById(R.id.gplus_authButton);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignIn.getClient(getContext(), gso);

        authButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // LINKING and UNLINKING have no case, so a click in those roles does nothing.
                switch (role)
                {
                    case GPlusFragment.ROLE_LOGIN:
                    {
                        GplusLogin();
                        break;
                    }
                    case GPlusFragment.ROLE_LINK:
                    {
                        setRole(GPlusFragment.ROLE_LINKING);
                        actualizeButtonUI();
                        GplusLogin();
                        break;
                    }
                    case GPlusFragment.ROLE_UNLINK:
                    {
                        // GPlusLogout notifies the listener on every path, so without one the
                        // click is ignored.
                        if (tokenListener == null)
                            break;
                        setRole(GPlusFragment.ROLE_UNLINKING);
                        actualizeButtonUI();
                        GPlusLogout();
                        break;
                    }
                }
            }
        });

        actualizeButtonUI();

        return v;
    }

    private void GPlusLogout()
    {
        // matches("") is true only for the empty string; with no saved token, there is nothing to
        // clear and the listener is notified at once.
        final String token = preferences.getGoogleToken();

        if(!token.matches(""))
        {
            // Run this async task to clear the Google access token, then notify the listener.
            AsyncTask cancel = new AsyncTask()
            {
                @Override
                protected Object doInBackground(Object[] objects)
                {
                    try
                    {
                        // clearToken runs in doInBackground, off the UI thread; any exception is
                        // only printed, and the unlink still completes in onPostExecute.
                        GoogleAuthUtil.clearToken(getActivity().getApplicationContext(), token);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return null;
                }

                protected void onPostExecute(Object obj)
                {
                    // Runs on the UI thread after the background step; the saved token is emptied
                    // before the listener hears of the unlink.
                    preferences.saveGoogleToken("");
                    tokenListener.onGoogleUnlink();
                }
            };
            // The single null element is passed as the varargs parameter and is never read.
            cancel.execute(new Object[]{null});
        }
        else
            tokenListener.onGoogleUnlink();
    }

    private void GplusLogin()
    {
        // Limits the chooser to "com.google" accounts; the true argument always shows the chooser,
        // even when only one account exists.
        Intent chooseAccountIntent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        // The chosen account comes back to this fragment's onActivityResult under
        // REQUEST_CODE_GPLUS.
        startActivityForResult(chooseAccountIntent, REQUEST_CODE_GPLUS);
    }

    /**
     * Task to retrieve an OAuth token for a Google account name and scope.
     * Notifies the listener when the token is available.
     */
    public class GetUsernameTask extends AsyncTask<String, Void, String> {
        final Activity activity;
        final String scope;
        final String email;

        GetUsernameTask(Activity activity, String email, String scope) {
            this.activity = activity;
            this.scope = scope;
            this.email = email;
        }

        /**
         * params is ignored; the account, scope and activity come from the fields set by the
         * constructor.
         */
        @Override
        protected String doInBackground(String... params) {
            String token = null;

            // Any failure, including IOException, leaves token null, and onPostExecute then drops
            // it and restores the link button.
            try {
                token = fetchToken();
            } catch (Exception e) {
                Log.e(TAG, "Token request failed", e);
            }

            return token;
        }

        /**
         * Fetch an OAuth token for the given account and API auth scope.
         */
        String fetchToken() throws IOException {
            // getToken blocks and so runs on the task's background thread; IOException is passed
            // up to doInBackground, which logs it and returns null.
            try {
                // A consent problem shows the recovery UI and returns null, so onPostExecute turns
                // linking back into link while that screen is open.
                return GoogleAuthUtil.getToken(activity.getApplicationContext(), email, scope);
            } catch (UserRecoverableAuthException userRecoverableException) {
                // Recoverable, so we show the user some UI through the activity.
                showAuthError(userRecoverableException);
            } catch (GoogleAuthException fatalException) {
                // Not recoverable; no token is returned.
                Log.e(TAG, "Token request failed", fatalException);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String token)
        {
            // Runs on the UI thread; a non-empty token goes to the listener, anything else turns
            // linking back into link.
            if(token != null && !token.matches(""))
                tokenListener.onGoogleToken(token);
            else
                resetLinking();
        }
    }

    /**
     * fetchToken calls this from the background thread, so the UI work is posted with
     * runOnUiThread.
     */
    void showAuthError(final Exception error)
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // GooglePlayServicesAvailabilityException is a subclass of
                // UserRecoverableAuthException, so it must be tested first or it would take the
                // generic branch.
                if (error instanceof GooglePlayServicesAvailabilityException) {
                    // Show a dialog created by Google Play services that lets the user fix the problem
                    int statusCode = ((GooglePlayServicesAvailabilityException)error)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,getActivity(),REQUEST_CODE_GPLUS_RECOVER_ERROR);
                    dialog.show();
                } else if (error instanceof UserRecoverableAuthException) {
                    // Forward the user to the activity carried by the exception.
                    Intent intent = ((UserRecoverableAuthException)error).getIntent();
                    // The fragment's startActivityForResult sends the outcome back to this
                    // fragment under REQUEST_CODE_GPLUS_RECOVER_ERROR.
                    startActivityForResult(intent,REQUEST_CODE_GPLUS_RECOVER_ERROR);
                }
            }
        });
    }

    /**
     * With no account chosen yet it opens the chooser; otherwise it requests the token.
     */
    private void getUsername() {
        if (mEmail == null) {
            GplusLogin();
        } else {
            // A fresh task is created on every call, because an AsyncTask instance can run only
            // once.
            new GetUsernameTask(getActivity(), mEmail, SCOPE).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from either screen request no token and restore the link button.
        if (requestCode == REQUEST_CODE_GPLUS && resultCode == Activity.RESULT_OK)
        {
            // The chosen account's name, passed to getToken as the email.
            mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            getUsername();
        }
        else if (requestCode == REQUEST_CODE_GPLUS_RECOVER_ERROR && resultCode == Activity.RESULT_OK)
            getUsername();
        else
            resetLinking();
    }

    /**
     * Acts only in ROLE_LINKING, turning it back into ROLE_LINK and redrawing; other roles are
     * left as they are.
     */
    private void resetLinking()
    {
        if (role == GPlusFragment.ROLE_LINKING)
        {
            setRole(GPlusFragment.ROLE_LINK);
            actualizeButtonUI();
        }
    }

    /**
     * getResult throws ApiException when sign-in failed; a failure is only logged, and neither the
     * role nor the button changes.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mEmail = account.getEmail();
            String token = account.getIdToken();

            // Only a non-null, non-empty ID token reaches the listener.
            if(token != null && !token.matches(""))
            tokenListener.onGoogleToken(token);
        }
        catch (ApiException e)
        {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement the interface leaves tokenListener null, and the
            // ClassCastException is ignored.
            tokenListener = (SocialOAuthTokenListener)activity;
        }
        catch (ClassCastException e)
        {

        }
    }
}
