package com.bellevik.mbc.SignIn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v7.app.d_2;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import africabet.zimbabwe.mbc.R;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.ArrayList;

public class SignInDialogFragment extends g {
    private AppDatabaseHelper accountStore;

    private void logMessage(String message) {}

    @Override
    public Dialog c(Bundle savedInstanceState) {
        Dialog dialog;
        if (accountStore == null) {
            accountStore = AppDatabaseHelper.getInstance(l());
        }
        View accountSelectionView = View.inflate(l(), R.layout.signin_dialog, null);
        final Spinner spinner = (Spinner)accountSelectionView.findViewById(R.id.spAccount);
        final SignInActivity activity = (SignInActivity) m();
        ArrayList<String> usernames = accountStore.getAccountNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(l(), android.R.layout.simple_spinner_item, usernames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        d_2 signInDialog = new d_2.a_2(m())
                .b(accountSelectionView)
                .a(a(R.string.select_existing_account))
                .a(a(R.string.select),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String value = (String) spinner.getSelectedItem();
                                logMessage("Select > onClick: "+value+" is selected.");
                                activity.setDialogValue(value);
                            }
                        })
                .b(a(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.setDialogValue(null);
                            }
                        })
                .c();
        FormatUtils.tintDialogButtons(l(), signInDialog);
        dialog = signInDialog;
        return dialog;
    }
}
