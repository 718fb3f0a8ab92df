/*
 * Builds the signed-in user's dashboard from the Firebase Realtime Database: a news line from
 * News, a Paytm-update prompt from the user's node under Users, and three balances from the user's
 * node under Pocket. onCreate sends anyone without a signed-in user to the login screen before any
 * database reference is made, then wires the views, the banner ad, the navigation drawer and the
 * database listeners. The two continuous listeners are kept in fields so that onDestroy can detach
 * them, while the Pocket, username and midnight-reset operations act only once. A separate thread
 * fetches network time over NTP and shows it in a toast.
 */
package com.bellelor.cloxxy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class MainActivity extends AppCompatActivity {


    /**
     * Each reference points at a top-level node; everything except NewsRef is used through its
     * child keyed by currentUserId.
     */
    private DatabaseReference NewsRef, UserRef, PocketRef, BlogRef;

    private SharedPreferences sharedPreferences;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    /**
     * Holds the Firebase uid once onCreate gets past the sign-in check; onDestroy needs it again
     * to find the node the user listener was attached to.
     */
    String currentUserId;
    private FirebaseAuth mAuth;
    /**
     * These hold the exact listener objects returned by addValueEventListener, because
     * removeEventListener needs those same objects; both stay null when onCreate returned early
     * for a signed-out user.
     */
    private ValueEventListener newsListener, userListener;
    private TextView contactUsText, newsTexts;
    private Button freePlan, goPremium, checkTotalPocket, checkGrapplePocket, checkBlogPocket, viewTodayBlog, updateYourselfButton;
    private AdView banner_adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAuth = FirebaseAuth.getInstance();
        // With no signed-in user there is no id to read, so the user is sent to log in first.
        if(mAuth.getCurrentUser() == null) {
            SendUserToLoginActivity();
            // The return matters because finish() does not stop onCreate, and the next line calls
            // getUid on the current user, which does not exist here.
            return;
        }
        currentUserId = mAuth.getCurrentUser().getUid();
        NewsRef = FirebaseDatabase.getInstance().getReference().child("News");
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PocketRef = FirebaseDatabase.getInstance().getReference().child("Pocket");
        BlogRef = FirebaseDatabase.getInstance().getReference().child("Blog");

        newsTexts = findViewById(R.id.news_text);
        contactUsText = findViewById(R.id.contact_us_text_view);
        freePlan = findViewById(R.id.free_plan_btn);
        goPremium = findViewById(R.id.go_premium_btn);
        checkTotalPocket = findViewById(R.id.total_pocket_check_btn);
        checkGrapplePocket = findViewById(R.id.grapple_pocket_check_btn);
        checkBlogPocket = findViewById(R.id.blog_pocket_check_btn);
        viewTodayBlog = findViewById(R.id.view_blog_btn);
        updateYourselfButton = findViewById(R.id.update_yourself_btn);
        // INVISIBLE rather than GONE keeps the button's layout space, so nothing around it moves
        // when the Users listener later shows it.
        updateYourselfButton.setVisibility(View.INVISIBLE);




        //Initializes the Mobile Ads SDK
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        banner_adView = findViewById(R.id.main_activity_banner_adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        banner_adView.loadAd(adRequest);


        //Show Contact Us Link in TextView
        contactUsText.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the markup in the string resource into spans, and the
        // LinkMovementMethod set just above is what lets link spans react to taps.
        contactUsText.setText(Html.fromHtml(getResources().getString(R.string.contact_us_link)));
        //Strike through Go Premium Button Text
        goPremium.setPaintFlags(goPremium.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // setDisplayOptions replaces the whole option mask, so only these three display options
        // are on afterwards; the transparent icon on the next line hides the home icon that
        // DISPLAY_SHOW_HOME would otherwise draw.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Cloxxy");

        // For Navigation Drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, R.string.Open, R.string.Close);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the indicator match the drawer's current open or closed state; taps on
        // it reach the toggle through onOptionsItemSelected at the end of this class.
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                // The dashboard entry restarts this same activity, which rebuilds the screen and
                // registers every listener again.
                if (id == R.id.nav_dashboard) {
                    SendUserToMainActivity();
                } else if (id == R.id.nav_users) {
                    SendUserToUsersActivity();
                }
                else if (id == R.id.nav_healthblog) {
                    SendUserToHealthBlogActivity();
                }
                else if (id == R.id.nav_invite) {
                    SendUserToInviteActivity();
                }
                else if (id == R.id.nav_pocket) {
                    SendUserToPocketActivity();
                }
                else if (id == R.id.nav_payout) {
                    SendUserToPayoutActivity();
                }
                else if (id == R.id.nav_myprofile) {
                    SendUserToMyProfileActivity();
                }
                else if (id == R.id.nav_settings) {
                    SendUserToSettingsActivity();
                }
                else if (id == R.id.nav_logout) {
                    // Signing out first means that any later MainActivity start finds no current
                    // user and returns to login.
                    mAuth.signOut();
                    SendUserToLoginActivity();
                }

                // Returning true marks the item as handled; an id that matches no branch also
                // returns true and does nothing.
                return true;
            }
        });

        // This listener stays attached until the screen is destroyed. The news text is replaced
        // each time News/newsupdate changes, and a missing node or child leaves the current text
        // as it is.
        newsListener = NewsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    if(dataSnapshot.hasChild("newsupdate")) {
                        // String.valueOf turns any stored type into text, so a stored number 5
                        // shows as "5".
                        String retrieveNews = String.valueOf(dataSnapshot.child("newsupdate").getValue());
                        newsTexts.setText(retrieveNews);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        // This listener stays attached until the screen is destroyed, so the button can appear
        // later if paytmnumber is changed to a single space while this screen is open.
        userListener = UserRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    // Only a value of exactly one space shows the button, and nothing here hides
                    // it again once shown; the listener refires for every change under the user's
                    // node.
                    if(dataSnapshot.child("paytmnumber").getValue().toString().equals(" ")) {
                        updateYourselfButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });




        // A single read, so the balances are those present when the screen opened and do not
        // refresh while it stays open.
        PocketRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    String totalPocketStr = dataSnapshot.child("total").getValue().toString();
                    String grapplePocketStr = dataSnapshot.child("grapple").getValue().toString();
                    String blogPocketStr = dataSnapshot.child("blog").getValue().toString();
                    String Rs = getResources().getString(R.string.Rs);

                    // Each balance is the Rs string resource followed by the stored value; a
                    // stored total of 120 shows as that prefix and then "120".
                    checkTotalPocket.setText(Rs + totalPocketStr);
                    checkGrapplePocket.setText(Rs + grapplePocketStr);
                    checkBlogPocket.setText(Rs + blogPocketStr);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        updateYourselfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendUserToMyProfileActivity();
            }
        });

        viewTodayBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendUserToHealthBlogActivity();
            }
        });




        //TO RESET BOTH VIEW ADS AND ID NUMBERS OF BLOG IF CURRENT TIME IS 23:59:59
        Calendar time = Calendar.getInstance();
        // HH is the 24-hour clock in the device's time zone, so the check matches only when
        // onCreate runs during the last second of the day; at any other moment nothing is written.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String nightTime = timeFormat.format(time.getTime());

        if(nightTime.equals("23:59:59")) {
            // updateChildren writes only these two keys, both as strings, and leaves the other
            // children of the user's Blog node as they are.
            HashMap viewMap = new HashMap();
            viewMap.put("viewsuccessfully", "0");
            viewMap.put("pendingview", "25");
            BlogRef.child(currentUserId).updateChildren(viewMap);
        }




        // The name lookup and the NTP request run on their own thread, because network access
        // is not allowed on the main thread. Any failure is printed and swallowed there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getCurrentTime(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();



        // The same midnight check runs again on AsyncTask's background executor, where the clock
        // is read afresh rather than reusing the value taken above.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //TO RESET BOTH VIEW ADS AND ID NUMBERS OF BLOG IF CURRENT TIME IS 23:59:59
                Calendar time = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                String nightTime = timeFormat.format(time.getTime());

                if(nightTime.equals("23:59:59")) {
                    HashMap viewMap = new HashMap();
                    viewMap.put("viewsuccessfully", "0");
                    viewMap.put("pendingview", "25");
                    BlogRef.child(currentUserId).updateChildren(viewMap);
                }
            }
        });



        /*--Check User Authentication & Retrieve User from Database---------------------------------------*/
        if(currentUserId == null) {
            SendUserToLoginActivity();
        }
        else {
            // A one-time read of the username; when it is missing the user is sent to
            // UpdateProfileActivity, and this screen finishes through that helper.
            UserRef.child(currentUserId).child("username").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        SendUserToUpdateProfileActivity();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }




    }

    /**
     * Every navigation helper here uses the same pattern: NEW_TASK with CLEAR_TASK removes all
     * activities in the task before the target starts, overridePendingTransition(0, 0) turns off
     * the animation, and finish ends this instance.
     */
    private void SendUserToUpdateProfileActivity() {
        Intent setupIntent = new Intent(MainActivity.this, UpdateProfileActivity.class);
        setupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(setupIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    // Users Navigation Drawer
    private void SendUserToUsersActivity() {
        Intent usersIntent = new Intent(MainActivity.this, UsersActivity.class);
        usersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(usersIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    // Invite Navigation Drawer
    private void SendUserToInviteActivity() {
        Intent inviteIntent = new Intent(MainActivity.this, InviteActivity.class);
        inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(inviteIntent);
        overridePendingTransition(0, 0);
        finish();
    }


    //FUNCTION FOR MAKING GET CURRENT TIME FROM INTERNET TIME
    public static void getCurrentTime(Context activity) throws Exception {
        // Both the name lookup and getTime block on the network; Android throws
        // NetworkOnMainThreadException on the main thread, which is why onCreate calls this from
        // its own thread, and any failure propagates to that caller.
        String TIME_SERVER = "time.nist.gov";
        NTPUDPClient timeClient = new NTPUDPClient();
        InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
        TimeInfo timeInfo = timeClient.getTime(inetAddress);
        // The transmit timestamp is the moment the server sent its reply; getTime converts it to
        // Java milliseconds since the epoch for the Date below.
        long transmitTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
        final Date time = new Date(transmitTime);
        // The toast shows Date.toString in the device's default time zone, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,"Time is: "+time,Toast.LENGTH_SHORT).show();
            }
        });
    }




    // Health Blog Navigation Drawer
    private void SendUserToHealthBlogActivity() {
        Intent healthBlogIntent = new Intent(MainActivity.this, HealthBlogActivity.class);
        healthBlogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(healthBlogIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    // Pocket Navigation Drawer
    private void SendUserToPocketActivity() {
        Intent pocketIntent = new Intent(MainActivity.this, PocketActivity.class);
        pocketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(pocketIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    // Payout Navigation Drawer
    private void SendUserToPayoutActivity() {
        Intent payoutIntent = new Intent(MainActivity.this, PayoutActivity.class);
        payoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(payoutIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    // Settings Navigation Drawer
    private void SendUserToSettingsActivity() {
        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(settingsIntent);
        overridePendingTransition(0, 0);
        finish();
    }
    // My Profile Navigation Drawer
    private void SendUserToMyProfileActivity() {
        Intent myProfileIntent = new Intent(MainActivity.this, MyProfileActivity.class);
        myProfileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myProfileIntent);
        overridePendingTransition(0, 0);
        finish();
    }




    // Dashboard Navigation Drawer
    private void SendUserToMainActivity() {
            // Starting MainActivity from itself with a cleared task gives a fresh instance, so
            // onCreate runs again with new listeners and a new midnight check.
            Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            overridePendingTransition(0, 0);
            finish();
    }






    private void SendUserToLoginActivity() {
        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userListener is assigned right after newsListener in onCreate, so checking newsListener
        // alone tells whether both listeners were ever attached and whether currentUserId is set.
        if(newsListener != null) {
            NewsRef.removeEventListener(newsListener);
            UserRef.child(currentUserId).removeEventListener(userListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home indicator to open or close the drawer; any other
        // item falls through to the default handling.
        return actionBarDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }



}
