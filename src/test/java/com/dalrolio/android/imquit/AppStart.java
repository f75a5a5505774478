package com.dalrolio.android.imquit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolio.android.imquit.view.gauge.GaugeView;
import com.dalrolio.web.imquit.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart): launches the manifest's launcher activity under
 * Robolectric with the server stand-in listening, prints the texts on the screen and writes target/screen.png.
 * It drives nothing and asserts nothing; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Context context = org.robolectric.RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            drawGauges(root, canvas);
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Robolectric has no hardware layer, so a TextureView shows nothing: draw what the gauge's own renderer makes
     * (the snapshot the widget uses) where the gauge sits, as the device's compositor would show its surface.
     */
    private static void drawGauges(View view, Canvas canvas) {
        if (view instanceof GaugeView && view.getWidth() > 0) {
            GaugeView gauge = (GaugeView) view;
            int[] at = new int[2];
            gauge.getLocationInWindow(at);
            gauge.setViewSize(gauge.getWidth(), gauge.getHeight());
            canvas.drawBitmap(gauge.getSnapshotForAppWidget(), at[0], at[1], null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawGauges(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
