/*
 * Shows a Twitter button whose label and enabled state follow the role the host sets. The host
 * calls setRole and then actualizeButtonUI. onCreateView applies the stored role again, so a role
 * set before the view exists still shows. A tap is handled by role: the sign-in roles end in the
 * cancel toast, and unlinking goes to the activity captured in onAttach.
 */
package com.symerix.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.symerix.R;

/**
 * Twitter button with the roles of FacebookFragment. No Twitter client is bundled, so a sign-in
 * can never return a token: it ends as a cancelled one. Unlinking needs no provider and reaches the
 * host through SocialOAuthTokenListener.
 */
public class TwitterFragment extends Fragment
{
    /**
     * Only the fragment sets this, when an unlink starts; the button is then disabled and the
     * click switch has no case for it.
     */
    private static final int ROLE_UNLINKING = 4;
    public static final int ROLE_LOGIN = 0;
    public static final int ROLE_LINK = 1;
    public static final int ROLE_UNLINK = 2;

    private SocialOAuthTokenListener tokenListener;
    private TextView tvButton;
    private LinearLayout authButton;
    /**
     * Starts at 0, so a fragment whose role is never set acts as ROLE_LOGIN.
     */
    private int role;

    public void setRole(int role)
    {
        this.role = role;
    }

    public void actualizeButtonUI()
    {
        // The views are null until onCreateView binds them.
        if (tvButton == null)
            return;
        // A value outside the four roles leaves the layout's label and enabled state as they were.
        switch (role)
        {
            case ROLE_LOGIN:
                tvButton.setText(R.string.social_login_twitter);
                authButton.setEnabled(true);
                break;
            case ROLE_LINK:
                tvButton.setText(R.string.social_access_link_twitter);
                authButton.setEnabled(true);
                break;
            case ROLE_UNLINK:
                tvButton.setText(R.string.social_access_unlink);
                authButton.setEnabled(true);
                break;
            case ROLE_UNLINKING:
                tvButton.setText(R.string.social_access_unlinking);
                authButton.setEnabled(false);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_twitter, container, false);
        tvButton = (TextView) v.findViewById(R.id.tv_twitter_authButton);
        authButton = v.findViewById(R.id.twitter_authButton);
        authButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                switch (role)
                {
                    case ROLE_LOGIN:
                    case ROLE_LINK:
                        Toast.makeText(getActivity(), getString(R.string.sign_in_cancel), Toast.LENGTH_SHORT).show();
                        break;
                    case ROLE_UNLINK:
                        // Without a listener the tap does nothing and the role stays ROLE_UNLINK.
                        if (tokenListener == null)
                            break;
                        // The role changes before the host is told, so a role the host sets inside
                        // onTwitterUnlink is not overwritten by ROLE_UNLINKING.
                        setRole(ROLE_UNLINKING);
                        actualizeButtonUI();
                        tokenListener.onTwitterUnlink();
                        break;
                }
            }
        });
        actualizeButtonUI();
        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // If the activity does not implement the interface, tokenListener keeps its old value,
            // which is null on a first attach, so unlink taps do nothing.
            tokenListener = (SocialOAuthTokenListener) activity;
        }
        catch (ClassCastException e) {}
    }
}
