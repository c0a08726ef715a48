/*
 * Shows a dialog in which the user picks one of the account emails held by AppDatabaseHelper from
 * a spinner. The pick goes back to the hosting SignInActivity through setDialogValue: the chosen
 * email on Select, null on Cancel.
 */
package com.bellevik.mbc.SignIn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import africabet.zimbabwe.mbc.R;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.ArrayList;

public class SignInDialogFragment extends DialogFragment {
    /**
     * Fetched lazily on the first onCreateDialog and reused after that.
     */
    private AppDatabaseHelper accountStore;

    private void logMessage(String message) {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (accountStore == null) {
            accountStore = AppDatabaseHelper.getInstance(getContext());
        }
        View accountSelectionView = View.inflate(getContext(), R.layout.signin_dialog, null);
        final Spinner spinner = (Spinner)accountSelectionView.findViewById(R.id.spAccount);
        // The host activity must be a SignInActivity, or this cast throws ClassCastException.
        final SignInActivity activity = (SignInActivity) getActivity();
        ArrayList<String> userEmails = accountStore.getUserEmails();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, userEmails);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        AlertDialog signInDialog = new AlertDialog.Builder(getActivity())
                .setView(accountSelectionView)
                .setTitle(getString(R.string.select_existing_account))
                .setPositiveButton(getString(R.string.select),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // With an empty email list the spinner has no selection and
                                // getSelectedItem returns null, so the activity gets the same null
                                // as on Cancel.
                                String value = (String) spinner.getSelectedItem();
                                logMessage("Select > onClick: "+value+" is selected.");
                                activity.setDialogValue(value);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A null value tells the activity that no account was chosen.
                                activity.setDialogValue(null);
                            }
                        })
                .show();
        // Applied to the dialog returned by show(), whose buttons exist by this point.
        FormatUtils.tintDialogButtons(getContext(), signInDialog);
        return signInDialog;
    }
}
