/*
 * Backs up and restores the MBC.db database file and the app's default shared preferences through
 * two helpers that onCreate registers under fixed keys. getFilesDir is overridden so that the file
 * helper finds the database.
 */
package com.bellevik.mbc;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class BackupAgent extends BackupAgentHelper {

    // Logging hook, intentionally a no-op.
    private void logCall(String msg) {
    }

    // Points the file backup helper at the database directory.
    @Override
    public File getFilesDir() {
        logCall("getFilesDir");
        File path = getDatabasePath("MBC.db");
        // The parent of the database path is the databases folder, so FileBackupHelper resolves
        // the relative name "MBC.db" to the real database file.
        return path.getParentFile();
    }

    @Override
    public void onCreate() {
        logCall("onCreate");

        FileBackupHelper dbs = new FileBackupHelper(this, "MBC.db");
        // The keys "dbs" and "myprefs" tag each helper's entities in the backup set. Renaming
        // either key would leave data saved under the old key unrestored.
        addHelper("dbs", dbs);

        // The package name plus "_preferences" is the file behind the default shared preferences.
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper (this, getPackageName () + "_preferences");
        addHelper("myprefs", prefs);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
        logCall("onRestore");
    }

}
