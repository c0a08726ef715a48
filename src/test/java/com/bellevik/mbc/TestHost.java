package com.bellevik.mbc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.stubs.MbcService;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Plays the device's part for the tests: its network, the MBC service (replacement on loopback), a signed-in customer.
public class TestHost {

    public static final String ACCOUNT = "104412345678901234567";

    // The MBC service replacement, and the one setting that points the app at it (stop it after the test)
    public static MbcService startService() {
        MbcService service = MbcService.start(new File("stubs/mbc-data.json"), 0);
        System.setProperty("mbc.service.url", service.baseUrl());
        return service;
    }

    // A Google customer signed in as SignInActivity.saveUser does (registerCustomer, then saveUserId), with no photo,
    // on a fresh Manager and database (their singletons outlive a test)
    public static User signIn() {
        ReflectionHelpers.setStaticField(Manager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        AppDatabaseHelper.setAccountId(null);
        User user = new User();
        user.setAccountId(ACCOUNT);
        user.setSignInId(1);
        user.setUserToken("id-token-1");
        user.setEmail("jane.doe@example.com");
        user.setFullName("Jane Doe");
        user.setPhotoUrl("http://photos.example/jane.png");
        user.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
        user.setUsername("");
        assertTrue(Manager.getInstance().registerCustomer(user));
        Manager.getInstance().saveUserId(user.getAccountId());
        return user;
    }

    // A connected wi-fi network, as a device reports it (Robolectric leaves the type names empty)
    public static void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (NetworkInfo info : cm.getAllNetworkInfo())
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }
}
