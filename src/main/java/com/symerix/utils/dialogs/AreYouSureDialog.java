/*
 * A yes/no confirmation DialogFragment whose title, message and caller-chosen code live in its
 * arguments bundle, so they survive recreation. Either button hands the answer and that code to
 * the host activity, which must implement OnAreYouSureResponseListener. The code lets one activity
 * tell several such dialogs apart.
 */
package com.symerix.utils.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symerix.R;

/**
 * Confirmation dialog. The answer goes to the host activity, which implements
 * OnAreYouSureResponseListener, together with the code the dialog was opened with.
 */
public class AreYouSureDialog extends DialogFragment {

    public interface OnAreYouSureResponseListener {
        void OnAreYouSureResponse(boolean response, int dialogCode);
    }

    public static AreYouSureDialog newInstance(String title, String text, int dialogCode) {
        AreYouSureDialog dialog = new AreYouSureDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putInt("dialog_code", dialogCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("text"))
                .setPositiveButton(R.string.accept, (dialog, which) -> respond(true))
                .setNegativeButton(R.string.cancel, (dialog, which) -> respond(false))
                .create();
    }

    /**
     * The host is cast when a button is clicked, so a host without the interface throws
     * ClassCastException at that moment.
     */
    private void respond(boolean response) {
        ((OnAreYouSureResponseListener) requireActivity()).OnAreYouSureResponse(response, requireArguments().getInt("dialog_code"));
    }
}
