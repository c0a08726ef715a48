package com.bellevik.mbc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import africabet.zimbabwe.mbc.R;

import com.bellevik.stubs.MbcService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// README's start command (not a test: `mvn test` skips it). Plays the host's part and no more: starts the MBC service
// replacement, launches the app from MainActivity, signs in through the Google stand-in (SignInIdentity.google) handing
// each result back as Android does, and draws the screen reached (native graphics) to target/start-screen.png, then
// with the drawer open (the signed-in account) to target/start-drawer.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws IOException {
        MbcService service = TestHost.start();
        try {
            MainActivity main = TestHost.startSignedIn();
            draw(main, "target/start-screen.png");
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
            TestHost.settle();
            draw(main, "target/start-drawer.png");
        } finally {
            // The service is stopped in finally, so a failed sign-in or draw still shuts it down.
            service.stop();
        }
    }

    private static void draw(MainActivity main, String file) throws IOException {
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + main.getCurrentFragment().getClass().getSimpleName() + ": " + file);
    }
}
