/*
 * Collects a four-digit PIN on an on-screen keypad and, depending on a mode passed through the
 * fragment arguments, verifies it against the PIN kept in preferences, stores a new one, replaces
 * it or removes it. newInstance stores the mode, onCreateView reads it back, finds the listener
 * and wires the keys. Each key press goes to pinKeyPushed, which lights one indicator per digit
 * and calls checkPIN when the fourth digit arrives. checkPIN hands off to a per-mode check; the
 * multi-entry modes use the step and pinCodeForRepeat fields to carry state between successive
 * four-digit entries. A wrong entry shakes the keypad and clears the digits, while a completed
 * flow notifies the listener and dismisses the dialog.
 */
package com.symerix.security;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;

/**
 * Dialog that shows a 4-digit PIN keyboard
 */
public class LocalSecurityDialog extends DialogFragment {
    /**
     * Fragment arguments
     */
    private static final String ARG_MODE = "mode";
    /**
     * Callback to communicate with parent
     */
    private LocalSecurityDialogListener callback;
    /**
     * Shared preferences
     */
    private PreferencesHelper preferences;

    /**
     * Mode: set a new PIN
     */
    public static final int PIN_MODE_NEW = 1;
    /**
     * Mode: delete the stored PIN
     */
    public static final int PIN_MODE_DELETE = 2;
    /**
     * Mode: change the stored PIN
     */
    public static final int PIN_MODE_CHANGE = 3;
    /**
     * Mode: verify the PIN before a purchase
     */
    public static final int PIN_MODE_BUY = 4;

    /**
     * Mode of the dialog
     */
    private int mode;
    /**
     * PIN entered so far
     */
    private String pinCode;
    /**
     * Current step of the PIN entry flow
     */
    private int step;
    /**
     * First entry of the new PIN, to be confirmed by repeating it
     */
    private String pinCodeForRepeat;

    /**
     * Dialog title
     */
    TextView titleText;
    /**
     * Dialog error text
     */
    TextView errorText;
    /**
     * Layout hold error text
     */
    LinearLayout errorLayout;
    /**
     * Layout of PIN keyboard
     */
    View keyboardView;

    /**
     * PIN digit indicators
     */
    View pinIndicator1;
    View pinIndicator2;
    View pinIndicator3;
    View pinIndicator4;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment
     */
    public LocalSecurityDialog() {
    }

    /**
     * Create a new dialog instance
     *
     * @param mode Mode define the dialog behavior
     */
    public static LocalSecurityDialog newInstance(int mode) {
        // The mode travels in the argument bundle rather than a field, so it is still there when
        // the fragment manager re-creates the fragment through the empty constructor.
        LocalSecurityDialog fragment = new LocalSecurityDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create dialog
     *
     * @param savedInstanceState Instance state
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be turned off before any content is attached to the window,
        // which is why it is done here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window background together with the full-size layout leaves only the
        // inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Create view
     *
     * @param inflater           LayoutInflater object that can be used to inflate any views in the fragment
     * @param container          This is the parent view that the fragment's UI should be attached to
     * @param savedInstanceState Bundle contain the saved state of the previous instance
     * @return Dialog view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_local_security, container);
        // Get shared preferences
        preferences = new PreferencesHelper(getActivity());
        // Get listener
        try {
            // The target fragment is tried first; if it is absent or does not implement the
            // listener, the cast failure is swallowed and callback stays null, so the activity is
            // tried next.
            callback = (LocalSecurityDialogListener) getTargetFragment();
        } catch (Exception e) {
        }
        if (callback == null) {
            try {
                callback = (LocalSecurityDialogListener) getActivity();
            } catch (Exception e) {
            }
        }
        // Cancelable with back or touch outside
        setCancelable(true);
        // Get mode from arguments
        if (getArguments() != null && getArguments().containsKey(ARG_MODE)) {
            // Without a mode the dialog is dismissed but view setup still runs with mode left at
            // 0, which matches no case in any mode switch below.
            mode = getArguments().getInt(ARG_MODE);
        } else {
            dismiss();
        }
        // Reset PIN state
        pinCode = "";
        // Every flow begins at step 1; only the new and change flows move past it.
        step = 1;
        // Get views
        titleText = (TextView) rootView.findViewById(R.id.tv_dialog_pin_title);
        errorText = (TextView) rootView.findViewById(R.id.tv_dialog_pin_error);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.layout_dialog_pin_error);
        TextView forgottenButton = (TextView) rootView.findViewById(R.id.tv_dialog_pin_forgotten);
        // The forgotten-PIN link is shown only in buy mode; tapping it notifies the listener and
        // closes the dialog.
        if (mode == PIN_MODE_BUY) {
            forgottenButton.setVisibility(View.VISIBLE);
            forgottenButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onLocalSecurityDialogPINForgotten();
                    }
                    // Close the dialog
                    dismiss();
                }
            });
        }
        View cancelButton = rootView.findViewById(R.id.tv_dialog_pin_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    // Every known mode sends the same cancel text; with mode 0 nothing is sent,
                    // but the dialog still closes.
                    switch (mode) {
                        case PIN_MODE_BUY:
                            callback.onLocalSecurityDialogCancel(getString(R.string.card_pin_canceled));
                            break;
                        case PIN_MODE_CHANGE:
                            callback.onLocalSecurityDialogCancel(getString(R.string.card_pin_canceled));
                            break;
                        case PIN_MODE_DELETE:
                            callback.onLocalSecurityDialogCancel(getString(R.string.card_pin_canceled));
                            break;
                        case PIN_MODE_NEW:
                            callback.onLocalSecurityDialogCancel(getString(R.string.card_pin_canceled));
                            break;
                    }
                }
                // Close the dialog
                dismiss();
            }
        });
        // Set title
        initTitle();
        // Keyboard buttons click listener
        keyboardView = rootView.findViewById(R.id.dialog_local_pin_keyboard);
        // Each key appends its digit as a one-character string, so pinCode only ever holds the
        // characters 0 to 9.
        keyboardView.findViewById(R.id.pin_code_button_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("0");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("1");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("2");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("3");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("4");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("5");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("6");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("7");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("8");
            }
        });
        keyboardView.findViewById(R.id.pin_code_button_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinKeyPushed("9");
            }
        });
        // The delete key only takes effect while one to three digits have been entered; see
        // delPushed.
        keyboardView.findViewById(R.id.pin_code_button_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delPushed();
            }
        });
        // PIN code indicators
        pinIndicator1 = rootView.findViewById(R.id.pin_code_1);
        // The indicator backgrounds are cast to TransitionDrawable on every key press, so the
        // layout has to give them transition backgrounds.
        pinIndicator2 = rootView.findViewById(R.id.pin_code_2);
        pinIndicator3 = rootView.findViewById(R.id.pin_code_3);
        pinIndicator4 = rootView.findViewById(R.id.pin_code_4);
        // Return view
        return rootView;
    }

    /**
     * Handle title
     */
    private void initTitle() {
        // All four modes begin with the same prompt; the new and change flows replace it as their
        // steps advance.
        switch (mode) {
            case PIN_MODE_BUY:
                titleText.setText(getString(R.string.card_pin_insert));
                break;
            case PIN_MODE_CHANGE:
                titleText.setText(getString(R.string.card_pin_insert));
                break;
            case PIN_MODE_DELETE:
                titleText.setText(getString(R.string.card_pin_insert));
                break;
            case PIN_MODE_NEW:
                titleText.setText(getString(R.string.card_pin_insert));
                break;
        }
    }

    /**
     * Show error text & shake the keyboard
     *
     * @param error Error text
     */
    private void errorPIN(String error) {
        // Show error text
        errorText.setText(error);
        // Animate the keyboard
        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake);
        // The keypad shakes first, then the digits and indicators are reset so the user can type
        // again straight away.
        keyboardView.startAnimation(anim);
        // Clear PIN code
        clearPinCode();
    }

    /**
     * Check PIN
     */
    private void checkPIN() {
        // Called only from pinKeyPushed once pinCode holds exactly four digits.
        switch (mode) {
            case PIN_MODE_BUY:
                checkPINBuy();
                break;
            case PIN_MODE_CHANGE:
                checkPINChange();
                break;
            case PIN_MODE_DELETE:
                checkPINDelete();
                break;
            case PIN_MODE_NEW:
                checkPINNew();
                break;
        }
    }

    /**
     * Check PIN in "change PIN" mode
     */
    private void checkPINChange() {
        // Three entries: step 1 checks the current PIN, step 2 records the new one, and step 3
        // confirms it.
        switch (step) {
            case 1:
                // The stored PIN is the receiver and the typed code is used as the regex; because
                // the code holds only digits, this amounts to an exact string comparison.
                if (preferences.getPinBuy().matches(pinCode)) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    titleText.setText(getString(R.string.card_pin_insert_new));
                    step = 2;
                    // Clear PIN code
                    clearPinCode();
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    // A wrong current PIN leaves step at 1, so the user just tries again.
                    errorPIN(getString(R.string.card_pin_error));
                }
                break;
            case 2:
                // Any four digits are accepted here; they are kept only for comparison in step 3.
                pinCodeForRepeat = pinCode;
                // Clear PIN code
                clearPinCode();
                titleText.setText(getString(R.string.card_pin_repeat_new));
                step = 3;
                break;
            case 3:
                // For example, 1234 entered in step 2 followed by 1234 in step 3 saves the new
                // PIN; the save and the success call both sit inside the listener check.
                if (pinCode.matches(pinCodeForRepeat)) {
                    if (callback != null) {
                        // Save PIN locally
                        preferences.savePinBuy(pinCode);
                        callback.onLocalSecurityDialogSuccess(getString(R.string.card_pin_success));
                    }
                    dismiss();
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorPIN(getString(R.string.card_pin_error_not_match));
                    // Reset the PIN to repeat
                    pinCodeForRepeat = "";
                    titleText.setText(getString(R.string.card_pin_insert_new));
                    // A mismatch goes back to step 2, not step 1, because the current PIN has
                    // already been verified in this session.
                    step = 2;
                }
                break;
        }
    }

    /**
     * Check PIN in "new PIN" mode
     */
    private void checkPINNew() {
        // Two entries: step 1 records the PIN, and step 2 must repeat it.
        switch (step) {
            case 1:
                pinCodeForRepeat = pinCode;
                // Clear PIN code
                clearPinCode();
                titleText.setText(getString(R.string.card_pin_repeat));
                step = 2;
                break;
            case 2:
                // For example, 1234 then 1243 fails the match, shows the not-match error and
                // restarts at step 1 with the original prompt.
                if (pinCode.matches(pinCodeForRepeat)) {
                    if (callback != null) {
                        // The learned flag is set together with the PIN itself.
                        preferences.savePinBuyLearned(true);
                        preferences.savePinBuy(pinCode);
                        callback.onLocalSecurityDialogSuccess(getString(R.string.card_pin_success));
                    }
                    dismiss();
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorPIN(getString(R.string.card_pin_error_not_match));
                    // Reset the PIN to repeat
                    pinCodeForRepeat = "";
                    titleText.setText(getString(R.string.card_pin_insert));
                    step = 1;
                }
                break;
        }
    }

    /**
     * Check PIN in "delete PIN" mode
     */
    private void checkPINDelete() {
        // A single entry that must match the stored PIN; on success the PIN is cleared and the
        // learned flag is reset.
        if (preferences.getPinBuy().matches(pinCode)) {
            if (callback != null) {
                // Remove the locally stored PIN
                preferences.savePinBuyLearned(false);
                preferences.savePinBuy(null);
                callback.onLocalSecurityDialogSuccess(getString(R.string.card_pin_success));
            }
            dismiss();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            errorPIN(getString(R.string.card_pin_error));
        }
    }

    /**
     * Check PIN in "buy" mode
     */
    private void checkPINBuy() {
        // A single entry compared against the stored PIN; a wrong entry clears the digits with no
        // limit on how many retries are allowed.
        if (preferences.getPinBuy().matches(pinCode)) {
            if (callback != null) {
                callback.onLocalSecurityDialogSuccess(getString(R.string.card_pin_success));
            }
            dismiss();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            errorPIN(getString(R.string.card_pin_error));
        }
    }

    /**
     * Clear PIN code from keyboard
     */
    private void clearPinCode() {
        ((TransitionDrawable) pinIndicator1.getBackground()).reverseTransition(200);
        ((TransitionDrawable) pinIndicator2.getBackground()).reverseTransition(200);
        ((TransitionDrawable) pinIndicator3.getBackground()).reverseTransition(200);
        ((TransitionDrawable) pinIndicator4.getBackground()).reverseTransition(200);
        // All four indicators are reversed unconditionally, which matches how this method is
        // reached: only from the check paths, after the fourth digit has lit every indicator.
        pinCode = "";
    }

    /**
     * Delete button push action
     */
    private void delPushed() {
        // At zero digits there is nothing to delete, and at four the check has already run, so
        // only lengths 1 to 3 are handled.
        if (pinCode != null && pinCode.length() > 0 && pinCode.length() < 4) {
            pinCode = pinCode.substring(0, pinCode.length() - 1);
            // The new length n picks indicator n+1 to switch off; for example, "123" becomes "12",
            // its length is 2, and the third indicator goes dark.
            switch (pinCode.length()) {
                case 0:
                    ((TransitionDrawable) pinIndicator1.getBackground()).reverseTransition(200);
                    break;
                case 1:
                    ((TransitionDrawable) pinIndicator2.getBackground()).reverseTransition(200);
                    break;
                case 2:
                    ((TransitionDrawable) pinIndicator3.getBackground()).reverseTransition(200);
                    break;
                case 3:
                    ((TransitionDrawable) pinIndicator4.getBackground()).reverseTransition(200);
                    break;
            }
        }
    }

    /**
     * Digit button push action
     */
    private void pinKeyPushed(String digit) {
        // Any key press hides an error left over from the previous attempt.
        errorLayout.setVisibility(View.INVISIBLE);
        pinCode += digit;
        // The length after appending picks the indicator to light: the first digit lights
        // indicator 1, and so on up to 4.
        switch (pinCode.length()) {
            case 1:
                ((TransitionDrawable) pinIndicator1.getBackground()).startTransition(300);
                break;
            case 2:
                ((TransitionDrawable) pinIndicator2.getBackground()).startTransition(300);
                break;
            case 3:
                ((TransitionDrawable) pinIndicator3.getBackground()).startTransition(300);
                break;
            case 4:
                ((TransitionDrawable) pinIndicator4.getBackground()).startTransition(300);
                break;
        }
        // Reaching four digits triggers the check at once, so pinCode never grows beyond four
        // characters while the check clears or completes the entry.
        if (pinCode.length() == 4) {
            checkPIN();
        }
    }

    /**
     * Listener for the dialog result
     */
    public interface LocalSecurityDialogListener {
        /**
         * Called when the PIN flow succeeded
         *
         * @param message Success text
         */
        void onLocalSecurityDialogSuccess(String message);

        /**
         * Called when the dialog was canceled
         *
         * @param message Cancel text
         */
        void onLocalSecurityDialogCancel(String message);

        /**
         * Called when the user tapped "PIN forgotten"
         */
        void onLocalSecurityDialogPINForgotten();
    }
}
