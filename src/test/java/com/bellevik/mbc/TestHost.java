package com.bellevik.mbc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellevik.mbc.AppWidget.MyMatchesAppWidgetProvider;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.database.AppDatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

// Plays the device's part for the tests: its network.
public class TestHost {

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

    // A fresh process: the app's singletons forgotten (they outlive Robolectric's per-test application)
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(Manager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        AppDatabaseHelper.setAccountId(null);
        ReflectionHelpers.setStaticField(MyMatchesAppWidgetProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(MarketDetailsActivity.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "activityRef", null);
    }

    // A signed-in customer, as SignInActivity.saveUser leaves it: registered with the service, then its id saved
    public static User signIn(String accountId) {
        User user = new User();
        user.setAccountId(accountId);
        user.setDeviceToken("token-" + accountId);
        user.setUserToken("user-token");
        user.setFullName("Jane Doe");
        user.setEmail(accountId + "@mail.example");
        user.setPhotoUrl("");
        user.setImageByteArray(new byte[0]);
        user.setUsername("");
        if (!Manager.getInstance().registerCustomer(user)) throw new AssertionError("RegisterCustomer failed");
        Manager.getInstance().saveUserId(accountId);
        return user;
    }
}
