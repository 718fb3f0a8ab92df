/*
 * Base class for the Robolectric tests: it reads and writes Firebase nodes, signs in, and starts
 * and drives activities. Each helper drains the main looper before it returns, so database
 * callbacks and the work they trigger have run before the test asserts. Tests seed data with put
 * and user, start a screen with start, act with type and click, and follow navigation with next or
 * assertNext. The last two take intents in the order the app started them.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Helpers for the tests: the stand-in database and sign-in, and screens run as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    static String signIn(String email) {
        // Every account uses the same fixed password. The uid is read after idle, so the sign-in
        // must have finished on the main looper; otherwise getCurrentUser is null and this throws.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static DatabaseReference ref(String path) {
        // The path may hold slashes, as in Payouts/u1/p1, and child resolves each segment.
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Writes key, value pairs to the node at path, as the app does. */
    static void put(String path, String... keysAndValues) {
        // Arguments come in key, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key. updateChildren changes only the listed
        // keys, so a later put to the same node can change one field and leave the rest.
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ref(path).updateChildren(map);
        idle();
    }

    static Object read(String path) {
        // A one-slot array lets the anonymous listener hand its value out. The value stays null
        // when the node is absent or the read is cancelled, and it is returned only after idle has
        // run the callback.
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** A user with a full profile, a pocket and a blog counter. */
    static void user(String uid, String username, String sponsoredby, String paytmnumber, String total) {
        put("Users/" + uid, "username", username, "fullname", username + " Full", "phonenumber", "90000" + username,
                "sponsoredby", sponsoredby, "paytmnumber", paytmnumber, "emailid", username + "@example.com");
        // A fresh account starts with grapple and blog at 0 and the blog counter at 0 viewed and
        // 25 pending, which the tests treat as the starting state.
        put("Pocket/" + uid, "total", total, "grapple", "0", "blog", "0");
        put("Blog/" + uid, "viewsuccessfully", "0", "pendingview", "25");
    }

    static void idle() {
        // Runs the tasks due on the main looper now; delayed ones wait, so timed tests move the
        // clock with idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then delivers the database callbacks the screen registered.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Checks that the next screen started is the expected one, and runs it from its intent. */
    static <T extends Activity> T next(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, assertNext(screen)).setup().get();
        idle();
        return activity;
    }

    /** Checks that the next screen started is the expected one, and gives its intent. */
    static Intent assertNext(Class<? extends Activity> screen) {
        // Each call removes one intent from the queue, so two checks in a row need two started
        // activities. If nothing was started the intent is null and this throws a
        // NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Draining after the click lets the click handler's writes, and the callbacks they
        // trigger, finish before the test checks.
        idle();
    }

    static String toast() {
        // Gives only the latest toast's text, or null if no toast was shown; earlier toasts are
        // not checked.
        return ShadowToast.getTextOfLatestToast();
    }
}
