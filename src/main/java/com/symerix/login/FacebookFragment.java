/*
 * Provides one social button that either signs in with Facebook or links and unlinks a Facebook
 * account, depending on the role the host sets through setRole. Clicking in the login or link role
 * starts the Facebook login flow; the link role first switches to a private linking role that
 * disables the button. The login result comes back through onActivityResult into the
 * CallbackManager registered in onCreate. A non-empty token is handed to the host activity, taken
 * as a SocialOAuthTokenListener in onAttach, while a cancel or an error turns linking back into
 * link. Unlinking logs out of Facebook and tells the listener.
 */
package com.symerix.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.symerix.R;

import java.util.Arrays;

public class FacebookFragment extends Fragment
{
    /**
     * Private roles 3 and 4 mark a request in progress; only this fragment sets them, and both
     * show a disabled button.
     */
    private static final int ROLE_LINKING = 3;
    private static final int ROLE_UNLINKING = 4;
    /**
     * Public roles are chosen by the host; setRole accepts any int, and values outside 0 to 4
     * change nothing in the UI.
     */
    public static final int ROLE_LOGIN = 0;
    public static final int ROLE_LINK = 1;
    public static final int ROLE_UNLINK = 2;

    /**
     * Stays null when the host activity does not implement SocialOAuthTokenListener, because
     * onAttach swallows the failed cast.
     */
    private SocialOAuthTokenListener tokenListener;
    private TextView tvButton;
    private ImageView imgButton;
    private LinearLayout  authButton;
    /**
     * Created in onCreate; onActivityResult forwards results to it so the registered
     * FacebookCallback fires.
     */
    CallbackManager callbackManager;
    private int role;

    /**
     * Only stores the role; call actualizeButtonUI afterwards to redraw the button.
     */
    public void setRole(int role)
    {
        this.role = role;
    }

    public void actualizeButtonUI()
    {
        // tvButton is null until onCreateView runs, so calls made earlier do nothing; onCreateView
        // calls this method again at its end, so a role set before the view exists still shows.
        if (tvButton != null)
        {
            switch (role)
            {
                // Login role shows only the centered Facebook image on a transparent background,
                // with the label hidden.
                case FacebookFragment.ROLE_LOGIN:
                {
                    imgButton.setImageResource(R.drawable.selectable_login_social_fb);
                    imgButton.setBackgroundResource(0);

                    authButton.setGravity(Gravity.CENTER);
                    authButton.setBackgroundResource(R.color.Transparent);
                    tvButton.setVisibility(View.GONE);
                    break;
                }
                // The button is disabled while linking, so a second tap cannot start another login
                // before the callback arrives.
                case FacebookFragment.ROLE_LINKING:
                {
                    tvButton.setText(R.string.social_access_linking);
                    imgButton.setImageResource(R.drawable.acceso_social_fb);

                    authButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    authButton.setBackgroundResource(R.drawable.selectable_background_symerix);
                    authButton.setEnabled(false);

                    tvButton.setVisibility(View.VISIBLE);
                    break;
                }
                case FacebookFragment.ROLE_LINK:
                {
                    tvButton.setText(R.string.social_access_link_fb);
                    imgButton.setImageResource(R.drawable.acceso_social_fb);

                    authButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    authButton.setBackgroundResource(R.drawable.selectable_background_symerix);
                    authButton.setEnabled(true);

                    tvButton.setVisibility(View.VISIBLE);
                    break;
                }
                // Unlink and unlinking use the active Facebook icon; unlinking also disables the
                // button.
                case FacebookFragment.ROLE_UNLINK:
                {
                    tvButton.setText(R.string.social_access_unlink);
                    imgButton.setImageResource(R.drawable.acceso_social_fb_active);
                    authButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    authButton.setBackgroundResource(R.drawable.selectable_background_symerix);
                    authButton.setEnabled(true);

                    tvButton.setVisibility(View.VISIBLE);
                    break;
                }
                case FacebookFragment.ROLE_UNLINKING:
                {
                    tvButton.setText(R.string.social_access_unlinking);
                    imgButton.setImageResource(R.drawable.acceso_social_fb_active);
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
        View v = inflater.inflate(R.layout.fragment_facebook, container, false);

        tvButton = (TextView) v.findViewById(R.id.tv_fb_authButton);
        imgButton = (ImageView) v.findViewById(R.id.img_fb_authButton);

        authButton = v.findViewById(R.id.fb_authButton);
        authButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // LINKING and UNLINKING have no case here, so a click in those roles does nothing,
                // and the button is disabled in them anyway.
                switch (role)
                {
                    case FacebookFragment.ROLE_LOGIN:
                    {
                        performFacebookLogin();
                        break;
                    }
                    case FacebookFragment.ROLE_LINK:
                    {
                        setRole(FacebookFragment.ROLE_LINKING);
                        actualizeButtonUI();
                        performFacebookLogin();
                        break;
                    }
                    case FacebookFragment.ROLE_UNLINK:
                    {
                        // performFacebookLogout calls the listener, so without one the click is
                        // ignored and the role is left unchanged.
                        if (tokenListener == null)
                            break;
                        setRole(FacebookFragment.ROLE_UNLINKING);
                        actualizeButtonUI();
                        performFacebookLogout();
                        break;
                    }
                }
            }
        });

        actualizeButtonUI();

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The CallbackManager must exist before any login result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        // Declares what happens if Facebook fails, gives us a token or is cancelled
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        String token = loginResult.getAccessToken().getToken();
                        // matches("") is true only for the empty string, so only a non-null,
                        // non-empty token reaches the listener.
                        if(token != null && !token.matches(""))
                            tokenListener.onFacebookToken(token);
                    }

                    @Override
                    public void onCancel()
                    {
                        // Puts a pending link back to ROLE_LINK before the toast; getActivity is
                        // checked because the fragment may already be detached.
                        resetLinking();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getActivity().getString(R.string.sign_in_cancel), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        resetLinking();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Acts only in ROLE_LINKING; for example, a cancel while in ROLE_LOGIN leaves the button as it
     * was.
     */
    private void resetLinking()
    {
        if (role == FacebookFragment.ROLE_LINKING)
        {
            setRole(FacebookFragment.ROLE_LINK);
            actualizeButtonUI();
        }
    }

    private void performFacebookLogin()
    {
        // Passing the fragment makes the login result come back to this fragment's
        // onActivityResult; it requests email, public profile and birthday read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_birthday"));
    }

    private void performFacebookLogout()
    {
        // Ends the local Facebook session, then tells the listener right away with no network
        // round trip.
        LoginManager.getInstance().logOut();
        tokenListener.onFacebookUnlink();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        super.onActivityResult(requestCode, responseCode, intent);

        // super runs first, then the result is forwarded so the registered FacebookCallback can
        // handle it.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement the interface leaves tokenListener null, so clicks in
            // the unlink role are ignored.
            tokenListener = (SocialOAuthTokenListener)activity;
        }
        catch (ClassCastException e) {}
    }
}
