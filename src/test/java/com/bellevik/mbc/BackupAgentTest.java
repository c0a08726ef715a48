/*
 * Runs the app's BackupAgent through a full backup and restore against a local service stub
 * started from a JSON file. The test signs a customer in, changes one preference and backs up,
 * then checks the entity keys. It then deletes the database, clears the preferences and restores
 * from the captured entities. Finally it confirms that both the preference and the signed-in
 * customer come back. NativeFileBackup stands in for the file helpers' native backup and restore
 * for this class through the Config shadows list.
 */
package com.bellevik.mbc;

import android.app.Application;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.stubs.MbcService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The backup manager's part: onBackup into a BackupDataOutput, the data wiped, onRestore from what was backed up.
// Robolectric leaves the file helpers' native half (libandroid_runtime's file backup) empty: NativeFileBackup
// does its work in Java (each file whole as one entity; written back whole).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupAgentTest.NativeFileBackup.class)
public class BackupAgentTest {

    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class NativeFileBackup {
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
            // Each file becomes one entity under the key with the same index, so files and keys
            // must line up. oldState and newState are not used, so every backup is a full one.
            for (int i = 0; i < files.length; i++) {
                byte[] bytes = Files.readAllBytes(new File(files[i]).toPath());
                data.writeEntityHeader(keys[i], bytes.length);
                data.writeEntityData(bytes, bytes.length);
            }
        }

        @Implementation
        protected boolean writeFile(File f, BackupDataInputStream in) throws IOException {
            // in.size() is the entity's declared length, so the whole entity is read into one
            // buffer. readFully throws if the stream ends early.
            byte[] bytes = new byte[in.size()];
            new DataInputStream(in).readFully(bytes);
            // The parent directory is created first in case it does not exist where the file is
            // being restored.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), bytes);
            return true;
        }
    }

    /**
     * A new stub is started for each test instance and stopped in tearDown.
     */
    private final MbcService service = MbcService.start(new File("stubs/mbc-data.json"), 0);

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void backsUpAndRestoresPreferencesAndDatabase() throws Exception {
        // The property points the app at the stub's address. It is set before sign-in so that
        // sign-in talks to the stub.
        System.setProperty("mbc.service.url", service.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        TestHost.freshProcess();
        TestHost.signIn("k1");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message_vibrate", false).commit();
        File state = new File(app.getCacheDir(), "backup-state");
        // The same descriptor serves as newState for both backup and restore. onBackup gets a null
        // old state, as for a first backup.
        ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);

        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        Robolectric.setupBackupAgent(BackupAgent.class).onBackup(null, out, newState);
        List<String> keys = new ArrayList<>();
        BackupDataInputBuilder restore = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity e : shadowOf(out).getEntities()) {
            keys.add(e.key());
            restore.addEntity(e);
        }
        // The expected order is the order the agent writes its entities: the database first, then
        // the default preferences file.
        assertEquals(List.of("dbs:MBC.db", "myprefs:" + app.getPackageName() + "_preferences"), keys);

        // a new device: no database, no preferences
        AppDatabaseHelper.getInstance(app).close();
        assertTrue(app.deleteDatabase("MBC.db"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();

        // 18 is the app version code passed with the restored data.
        Robolectric.setupBackupAgent(BackupAgent.class).onRestore(restore.build(), 18, newState);

        // the app starts again: its preferences and its signed-in customer are back
        String prefs = app.getPackageName() + "_preferences";
        // MODE_MULTI_PROCESS makes the read check the file on disk again instead of trusting a
        // cached copy.
        assertEquals("k1", app.getSharedPreferences(prefs, Context.MODE_MULTI_PROCESS).getString("user_id", null));
        assertFalse(app.getSharedPreferences(prefs, Context.MODE_MULTI_PROCESS).getBoolean("notifications_new_message_vibrate", true));
        TestHost.freshProcess();
        // The account id is set before getInstance, so the helper opens the restored data for
        // "k1".
        AppDatabaseHelper.setAccountId("k1");
        assertEquals("jane.doe@example.com", AppDatabaseHelper.getInstance(app).getCurrentUser().getEmail());
    }
}
