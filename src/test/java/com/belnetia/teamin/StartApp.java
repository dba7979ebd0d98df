package com.belnetia.teamin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command's runner (stubs/start.sh), not a test: surefire's default includes leave it
 * out of the suite. It starts the manifest's launcher activity against the stand-in backend, does
 * the host's part (starts the services and the screens the app asks for, runs its main looper),
 * then prints what the front screen shows and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, launchers.get(0).activityInfo.name);

        // Robolectric's clock stands still while the looper idles, so quiet time is counted in
        // steps: about 3 s of real time in which the app starts no further screen.
        Activity front = null;
        Intent next = main;
        for (int quiet = 0; quiet < 60; quiet++) {
            if (next != null) {
                front = start(next);
                quiet = 0;
            }
            Host.step();
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }

        View screen = front.getWindow().getDecorView();
        System.out.println("Screen: " + front.getClass().getName());
        print(screen, 1);

        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Each shown view: class, id name and text, indented by depth. */
    private static void print(View v, int depth) {
        if (!v.isShown())
            return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++)
            line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            line.append(" \"").append(t.getText()).append('"');
            if (t.getText().length() == 0 && t.getHint() != null)
                line.append(" hint \"").append(t.getHint()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                print(g.getChildAt(i), depth + 1);
        }
    }
}
