/*
 * Starts the app as on a device, follows the first screen MainActivity starts, waits for the main
 * menu dialog, then prints every visible text and saves a PNG of the screen with the menu drawn on
 * top.
 */
package com.SynoRo.developers4u;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): does the host's part only. It starts MainActivity, then the
 * activity that it asks for, lets its work against the stand-in server finish, prints the texts on
 * screen and saves a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null means MainActivity started nothing and stays the screen used.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // Passing the intent on keeps its extras for the next activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        AppCompatActivity screen = (AppCompatActivity) activity;
        Screens.waitFor("the main menu", () -> screen.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp") != null);
        // The menu is a dialog with its own window, so it is neither printed nor drawn with the
        // activity's views and has to be handled separately.
        View menu = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp")).getDialog().getWindow().getDecorView();
        print(screen.getWindow().getDecorView());
        print(menu);
        // At xhdpi (density 2) the 360 by 640 dp screen gives a 720 by 1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWindow().getDecorView().getWidth(), screen.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.getWindow().getDecorView().draw(canvas);
        // Centres the menu as a dialog is shown: a 600 px wide menu on 720 px is shifted (720 -
        // 600) / 2 = 60 px.
        canvas.translate((bitmap.getWidth() - menu.getWidth()) / 2f, (bitmap.getHeight() - menu.getHeight()) / 2f);
        menu.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[LaunchApp] saved target/screen.png");
    }

    private static void print(View view) {
        // Buttons are TextViews too, so their labels are printed; hidden or empty texts are not.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("[LaunchApp] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
