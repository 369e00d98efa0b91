/*
 * Runs the sign-in screen on the host under Robolectric with native graphics, pointed at the
 * portal server that Portal.start launches, and prints that server's URL first. The activity goes
 * through its full lifecycle before anything is read. Then print writes every visible text in the
 * window's view tree, depth first. Finally the decor view is drawn into a bitmap and saved as a
 * PNG.
 */
package com.jalnono.glamf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.glamf.login.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): in the host, Robolectric, starts the portal stand-in, launches the
 * launcher activity LoginActivity against it, prints the texts the screen shows and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Portal stand-in: " + Portal.start().url());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // The decor view has a size only because setup() ran layout; createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so opening the stream fails if no target
        // directory exists there.
        try (FileOutputStream os = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View v) {
        // A view that is not VISIBLE returns before its children are walked, so nothing inside a
        // hidden group is printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty EditText prints its hint in brackets, so blank form fields still show up;
            // other views with empty text are skipped below.
            String text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText().toString() : "[" + tv.getHint() + "]";
            if (!text.isEmpty()) {
                System.out.println(text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
