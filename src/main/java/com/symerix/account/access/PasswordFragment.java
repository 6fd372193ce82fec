/*
 * Holds two password inputs, a password and its repeat, which the enclosing screen reads back
 * through the getters once the view exists. onCreateView inflates the layout, keeps both inputs in
 * fields and gives the inputs and their titles the same cached typeface.
 */
package com.symerix.account.access;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.font.FontCache;

public class PasswordFragment extends Fragment {

    /**
     * Assigned in onCreateView; every getter and isChanged dereference these, so calling them
     * before the view is created throws a NullPointerException.
     */
    private EditText etPass;
    private EditText etPassRepeat;

    public PasswordFragment() {
    }

    public String getPassword() {
        return etPass.getText().toString();
    }

    public String getPasswordRepeat() {
        return etPassRepeat.getText().toString();
    }

    /**
     * Returns true only when both inputs hold text. It does not check that the two values are
     * equal, so "abc" and "xyz" still count as changed.
     */
    public boolean isChanged() {

        if (etPass.getText().toString().matches("") || etPassRepeat.getText().toString().matches("")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_password, container, false);

        FragmentActivity activity = this.getActivity();
        PreferencesHelper preferencesHelper = new PreferencesHelper(activity);
        etPass = (EditText) v.findViewById(R.id.et_access_password);
        etPass.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        TextView tvAccessEmailTitle = (TextView) v.findViewById(R.id.tv_access_password_title);
        tvAccessEmailTitle.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        etPassRepeat = (EditText) v.findViewById(R.id.et_access_password_repeat);
        etPassRepeat.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        TextView tvAccessPasswordRepeatTitle = (TextView) v.findViewById(R.id.tv_access_password_repeat_title);
        tvAccessPasswordRepeatTitle.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        return v;
    }
}
