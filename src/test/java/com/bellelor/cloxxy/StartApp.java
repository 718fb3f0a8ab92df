/*
 * Starts every launcher activity of the app under Robolectric and prints what its first screen
 * shows. start asks the package manager for the activities that answer a MAIN/LAUNCHER intent
 * limited to the app's own package. It builds each one with a copy of that intent aimed at its
 * class and runs the main looper. It then prints the entry's label, class name and action-bar
 * title, and gives the decor view to print, which walks the tree depth first.
 */
package com.bellelor.cloxxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not part of the test run): Robolectric hosts the app, which is started through each
 * launcher entry of its manifest, as Android would, and prints what each first screen shows.
 * Run it with: mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, so its views exist
            // before the looper is drained.
            Activity activity = Robolectric.buildActivity(screen, new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
            // Idling the main looper runs work posted during setup, so views filled by posted
            // callbacks are printed with their data rather than empty.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + entry.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()) + " (" + screen.getSimpleName() + ")");
            // The cast needs each launcher activity to be an AppCompatActivity with a support
            // action bar, or this line throws.
            System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            print(activity.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text comes before hint, and a hint is bracketed: an empty field with hint Email
            // prints [Email]. With neither, shown is empty and nothing is printed.
            String shown = textView.getText().length() > 0 ? textView.getText().toString() : textView.getHint() == null ? "" : "[" + textView.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
