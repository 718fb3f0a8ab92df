/*
 * Shows one blog page in a WebView to the signed-in user, runs a one-minute countdown, and when it
 * ends records the view in the Firebase Realtime Database and may pay rewards. onCreate builds the
 * database references, loads an AdMob banner, an interstitial and a rewarded ad, picks a page from
 * a fixed list by the user's completed-view count, and starts the timer. Each tick shows the
 * seconds left and asks once for a rewarded ad. The finish step rewrites the user's Blog counters
 * and, when the last pending view is used, credits the user's Pocket and then up to five sponsors
 * up the chain through nested one-shot reads and updates. Back, any menu item and destroy cancel
 * the timer, so leaving early records nothing; the success paths return to HealthBlogActivity in a
 * fresh task.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own RewardedVideoAdListener, registered in onCreate. Its rewarded callbacks
 * log, show the ad as soon as it loads, and destroy it when the video completes. The RewardItem
 * passed to onRewarded is only logged, so the balances this class changes are driven by the
 * countdown finishing, never by the ad reward.
 */
public class ViewBlogActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Shows the whole seconds left, as written by onTick each second, so the user sees the count
     * fall from the start value toward zero.
     */
    private TextView mTextViewCountDown;

    /**
     * Built and started by startTimer and stopped only through pauseTimer. pauseTimer uses it
     * without a null check, so it relies on onCreate having already called startTimer before any
     * back press, menu tap or destroy arrives.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Starts in milliseconds, because onCreate copies in 60000 and the CountDownTimer constructor
     * reads it that way. Every tick then overwrites it with whole seconds, for example 39,800 ms
     * left becomes 39. The rewarded-ad check in onTick compares it with 40, so that check works in
     * seconds.
     */
    private long mTimeLeftInMillis;

    /**
     * An instance field despite its constant-style name. onCreate sets it to 60000, which is one
     * minute of viewing before the finish step counts the view.
     */
    private long START_TIME_IN_MILLIS;

    /**
     * Used only in onCreate to read the signed-in user's UID.
     */
    private FirebaseAuth mAuth;

    /**
     * References to top-level database nodes. BlogRef holds each user's viewsuccessfully and
     * pendingview counters, PocketRef holds balances such as total, blog and grapple, and UsersRef
     * holds profiles with username and sponsoredby. The nested listeners in the timer's finish
     * step share them.
     */
    private DatabaseReference BlogRef,UsersRef,SponsorRef,PocketRef;

    /**
     * The signed-in user's UID. It is the child key under Blog, Pocket and Users for this user's
     * reads and writes, and the starting point of the sponsor walk.
     */
    String currentUserId;

    /**
     * Shows the chosen blog page. onCreate configures it before the database read that picks the
     * page and calls loadUrl.
     */
    private WebView webView;

    /**
     * Bottom banner ad, loaded once in onCreate with its own request.
     */
    private AdView banneradView;
    /**
     * Full-screen ad. Its listener shows it the moment it finishes loading, with no user action in
     * between.
     */
    private InterstitialAd interstitial;
    /**
     * Rewarded video ad. Nothing is requested at creation; onTick starts the load partway through
     * the countdown.
     */
    private RewardedVideoAd mAd;
    /**
     * Set to true once loadRewardedVideo has been called, not once the ad has loaded. It keeps
     * onTick from requesting a new load on every second at or below 40.
     */
    private boolean rewarded_video_loaded;


    /**
     * Log tag used by each of the rewarded-ad callbacks.
     */
    private static final String TAG = "ViewBlogActivity";
    /**
     * Page addresses indexed by the user's completed-view count modulo the list size. Several
     * addresses appear more than once, so those pages are chosen for more counts than the others.
     */
    private ArrayList<String> bloglinkslist;




    /**
     * Order matters here. The layout must be set before findViewById. The WebView must be
     * configured before the asynchronous database read can call loadUrl. The timer starts last,
     * after all its views and fields are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_blog);


        // Precondition: a user must already be signed in when this activity starts. The UID is
        // read once here and used by every later database read and write, including the ones
        // inside the timer callbacks.
        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        // Each reference is built from the database root. They are created once here and captured
        // by the nested listeners that run when the timer finishes.
        BlogRef = FirebaseDatabase.getInstance().getReference().child("Blog");
        PocketRef = FirebaseDatabase.getInstance().getReference().child("Pocket");
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        SponsorRef = FirebaseDatabase.getInstance().getReference().child("Sponsors");

        // Requires the theme or layout to supply an action bar. Turning on the up arrow makes a
        // tap on it reach onOptionsItemSelected, which handles it like the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Blog");


        // Both views are read after setContentView. The countdown text is written from onTick, and
        // the WebView is filled by the database read further down.
        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        webView = findViewById(R.id.blog_webview_area);



        //ADMOB SECTION

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        // The banner is part of the layout. It gets a plain request with no targeting settings.
        banneradView = findViewById(R.id.view_blog_banner_adView);
        // A default request. Each ad load below builds a separate request.
        AdRequest request = new AdRequest.Builder()
                .build();
        banneradView.loadAd(request);

        // A second default request, used only by the interstitial.
        AdRequest request1 = new AdRequest.Builder()
                .build();
        // The interstitial is tied to this activity and needs its unit id set before loadAd is
        // called.
        interstitial = new InterstitialAd(ViewBlogActivity.this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(request1);
        // onAdLoaded shows the interstitial as soon as the network delivers it, over the blog
        // page, while the countdown keeps running underneath. The isLoaded check stops show from
        // running unless the ad is ready.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();

                }
            }
        });


        // Admob rewarded
        mAd = MobileAds.getRewardedVideoAdInstance(ViewBlogActivity.this);
        // The activity receives every rewarded callback. Registering early means the first load
        // requested from onTick already reports back here.
        mAd.setRewardedVideoAdListener(this);
        // Reset for each new activity instance, so each visit to this page asks for at most one
        // rewarded ad.
        rewarded_video_loaded = false;

        // The list is filled in a fixed order. The order sets which page each view count maps to,
        // so inserting or removing an entry moves every later mapping.
        bloglinkslist = new ArrayList<String>();

        // The list holds 26 entries in total, and its size is the divisor in the page choice
        // below. With 26 entries, counts 0, 26 and 52 all open this first entry.
        bloglinkslist.add("https://www.sample-blog.example/increase-your-immunity-with-vitamin-c/");
        bloglinkslist.add("https://www.sample-blog.example/what-to-do-when-chicken-pox-do-not-ignore-it-now/");
        bloglinkslist.add("https://www.sample-blog.example/beauty-from-inside-benefit-of-biotin-in-your-skin-body-nails/");
        bloglinkslist.add("https://www.sample-blog.example/how-to-overcome-joint-pains-very-easily/");

        bloglinkslist.add("https://www.sample-blog.example/how-to-use-aloe-vera-for-weight-loss/");
        bloglinkslist.add("https://www.sample-blog.example/drink-too-much-water/");
        bloglinkslist.add("https://www.sample-blog.example/how-to-lose-weight-fast-and-easy/");
        bloglinkslist.add("https://www.sample-blog.example/diet-to-super-glowing-skin/");

        bloglinkslist.add("https://www.sample-blog.example/six-tips-for-clear-face-skin/");
        // This bare site address sits at positions 9 and 24, so view counts 9, 24, 35 and 50 open
        // the site's front page instead of an article.
        bloglinkslist.add("https://www.sample-blog.example/");
        bloglinkslist.add("https://www.sample-blog.example/five-tips-to-improve-your-english-today/");
        bloglinkslist.add("https://www.sample-blog.example/business-ideas-or-how-to-make-money-for-student/");

        bloglinkslist.add("https://www.sample-blog.example/iem-katowice-major-2019-astralis-win/");
        bloglinkslist.add("https://www.sample-blog.example/how-to-use-aloe-vera-for-weight-loss/");
        bloglinkslist.add("https://www.sample-blog.example/drink-too-much-water/");
        bloglinkslist.add("https://www.sample-blog.example/what-to-do-when-chicken-pox-do-not-ignore-it-now/");

        bloglinkslist.add("https://www.sample-blog.example/beauty-from-inside-benefit-of-biotin-in-your-skin-body-nails/");
        bloglinkslist.add("https://www.sample-blog.example/six-tips-for-clear-face-skin/");
        bloglinkslist.add("https://www.sample-blog.example/how-to-get-glowing-skin-naturally/");
        bloglinkslist.add("https://www.sample-blog.example/five-tips-to-improve-your-english-today/");

        bloglinkslist.add("https://www.sample-blog.example/how-to-overcome-joint-pains-very-easily/");
        bloglinkslist.add("https://www.sample-blog.example/how-to-use-aloe-vera-for-weight-loss/");
        bloglinkslist.add("https://www.sample-blog.example/drink-too-much-water/");
        bloglinkslist.add("https://www.sample-blog.example/how-to-lose-weight-fast-and-easy/");

        // These last two entries are positions 24 and 25. A count of 25 lands on the final entry
        // before the cycle wraps back to position 0.
        bloglinkslist.add("https://www.sample-blog.example/");
        bloglinkslist.add("https://www.sample-blog.example/drink-too-much-water/");


        // JavaScript is turned on so scripted pages render fully. New windows, pop-ups and zoom
        // are turned off, which keeps the reader on the one page shown for the whole countdown.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an external browser, so the activity and its timer stay in front.
        webView.setWebViewClient(new WebViewClient());


        // A one-shot read of the user's completed-view count, used only to pick the page. The
        // timer is not waiting on it and keeps running whether or not a page loads.
        BlogRef.child(currentUserId).child("viewsuccessfully").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the user has no viewsuccessfully value, no page is loaded and the WebView
                // stays blank. The countdown and the finish step still run.
                if(snapshot.exists()){
                      // The finish step stores the count as text, so it is converted with toString
                      // and parsed back. A value that is not a whole number makes parseInt throw
                      // NumberFormatException here.
                      String viewCount = snapshot.getValue().toString();
                      // Worked example: a stored count of 27 gives 27 % 26 = 1, so the second
                      // entry loads. A count of 0 loads the first entry. The modulo keeps every
                      // non-negative count inside the list.
                      webView.loadUrl(bloglinkslist.get(Integer.parseInt(viewCount) % bloglinkslist.size()));
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read, such as one refused by database rules, only shows a short
                // toast. The page stays empty and the timer continues.
                Toast.makeText(ViewBlogActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });



        // One minute. This is the only place the countdown length is set.
        START_TIME_IN_MILLIS = 60000;

        // Seeds the timer's starting value. startTimer passes mTimeLeftInMillis to CountDownTimer,
        // so this line must run before it.
        mTimeLeftInMillis = START_TIME_IN_MILLIS;

        // Started once per activity creation. It has to run after mTextViewCountDown is found,
        // because the first tick writes to it.
        startTimer();



    }


    /**
     * Starts an asynchronous rewarded ad load. The result arrives in onRewardedVideoAdLoaded or
     * onRewardedVideoAdFailedToLoad. onTick calls it at most once per activity instance.
     */
    private void loadRewardedVideo() {
        // The rewarded unit id comes from resources, and the request is a plain default one.
        mAd.loadAd(getString(R.string.admob_rewarded_id), new AdRequest.Builder().build());
    }



    /**
     * The rewarded video is shown the moment it loads, on top of the blog page. It can appear
     * anywhere from about the twentieth second to the end of the countdown, depending on network
     * time.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdLoaded");
        try{
            // The isLoaded check stops show from running unless the ad is ready. A
            // NullPointerException thrown here is caught and printed, so a failed show does not
            // crash the activity or stop the timer.
            if (mAd.isLoaded()) {
                mAd.show();
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Log only. Opening the ad does not pause the countdown, which keeps ticking behind the
        // video.
        Log.i(TAG, "Rewarded: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        // Log only. Nothing in the activity depends on the video starting.
        Log.i(TAG, "Rewarded: onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Log only. Closing the ad returns to the blog page with the timer still running.
        Log.i(TAG, "Rewarded: onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Logs the reward's type and amount from the ad network. These values are not written to
        // any database node by this class.
        Log.i(TAG, "Rewarded:  onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Log only. The user leaving through the ad does not cancel the timer from here.
        Log.i(TAG, "Rewarded: onRewardedVideoAdLeftApplication ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Logs the SDK error code. No retry is made, because rewarded_video_loaded is already true
        // by the time a failure can arrive.
        Log.i(TAG, "Rewarded: onRewardedVideoAdFailedToLoad: " + i);
    }

    /**
     * Releases the rewarded ad once its video has played to the end. No further rewarded load is
     * requested for this activity instance.
     */
    @Override
    public void onRewardedVideoCompleted() {
        mAd.destroy(ViewBlogActivity.this);
    }



    /**
     * Any menu item, the up arrow included, stops the countdown and leaves. The item is not
     * inspected. Returning true marks the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cancelling first means onFinish never runs, so leaving early records no view and credits
        // nothing.
        pauseTimer();
        SendUserToHealthBlogActivity();

        return true;
    }

    /**
     * Replaces the default back behaviour. super is not called, so the activity stack is not
     * simply popped; the timer is cancelled and the user goes to HealthBlogActivity.
     */
    @Override
    public void onBackPressed() {
        // Same order as the menu path: stop the timer before navigating, so no view is recorded
        // for an unfinished countdown.
        pauseTimer();
        SendUserToHealthBlogActivity();
    }

    /**
     * Used by the back and menu paths and by the reward chain when it finishes or runs out of
     * sponsors. It starts HealthBlogActivity as the root of a new, cleared task and closes this
     * activity and its affinity, so the blog page cannot be reached again with back.
     */
    private void SendUserToHealthBlogActivity() {
        // NEW_TASK together with CLEAR_TASK clears any existing activities in the task before
        // HealthBlogActivity starts, so it becomes the only screen in that task.
        Intent healthBlogIntent = new Intent(ViewBlogActivity.this, HealthBlogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(healthBlogIntent);
        // Zero for both animations switches screens without any transition animation.
        overridePendingTransition(0, 0);
        finish();
        // Finishes this activity and every activity below it with the same affinity.
        finishAffinity();
    }

    /**
     * Builds and starts a 60-second countdown that ticks every 1000 ms, starting from
     * mTimeLeftInMillis. Ticks update the on-screen count and trigger one rewarded ad load. The
     * finish step records the view and starts the reward chain. Each call creates a new timer and
     * overwrites mCountDownTimer.
     */
    public void startTimer() {

        // The second argument is the tick interval in milliseconds. The first tick comes right
        // away, then about one per second until the time runs out.
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. For example, 40,999 ms left becomes 40 and 59,990 ms
                // becomes 59.
                mTimeLeftInMillis = millisUntilFinished / 1000;
                // Shows the truncated seconds, so the display reads 59 on the first tick instead
                // of 60.
                mTextViewCountDown.setText(String.valueOf(mTimeLeftInMillis));
                // The first tick with 40 or fewer whole seconds left, roughly twenty seconds in,
                // requests the rewarded ad. The flag is set right after, so later ticks skip this
                // branch.
                if(!rewarded_video_loaded && mTimeLeftInMillis <= 40){
                    loadRewardedVideo();
                    rewarded_video_loaded = true;
                }
            }

            // Runs only when the countdown is not cancelled. It reads the user's Blog node once,
            // writes the new counters, and, when this view uses up the last pending view, starts
            // the Pocket credit and the sponsor walk.
            @Override
            public void onFinish() {

                // Reads the whole user node so that both counters come from the same snapshot
                // before they are rewritten.
                BlogRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // When the user's Blog node is missing, nothing is written, no toast
                        // appears and the activity stays open on the page.
                        if(snapshot.exists()){
                              // Both children must exist. getValue returns null for a missing
                              // child, so toString would throw here.
                              String viewCount = snapshot.child("viewsuccessfully").getValue().toString();
                              String pendingview = snapshot.child("pendingview").getValue().toString();
                              HashMap<String,Object> columnnames = new HashMap<>();
                              // Counters are kept as decimal text. For example, viewsuccessfully
                              // "4" is written back as "5", which also moves the next visit to the
                              // next list entry, and pendingview "2" is written back as "1".
                              columnnames.put("viewsuccessfully",String.valueOf(Integer.parseInt(viewCount) + 1));
                              columnnames.put("pendingview",String.valueOf(Integer.parseInt(pendingview) - 1));

                            // updateChildren writes both counters in one multi-path update, so the
                            // count going up and the pending count going down are applied
                            // together.
                            BlogRef.child(currentUserId).updateChildren(columnnames).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    // A failed write goes to the else branch, which shows a toast.
                                    // No navigation happens there, so the user stays on the
                                    // finished page.
                                    if(task.isSuccessful()){

                                        // pendingview here is the text read before the decrement.
                                        // "1" means this view just brought it to "0", and only
                                        // then is a payout made. With "3", for example, the node
                                        // becomes "2" and the user goes straight back.
                                        if(pendingview.equals("1")){
                                            // A one-shot read of the user's Pocket, the first step
                                            // of the payout.
                                            PocketRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    // When the user has no Pocket node, nothing is
                                                    // credited and, since this branch has no else, the
                                                    // activity stays open.
                                                    if(snapshot.exists()){

                                                        // Both children are expected to hold decimal text
                                                        // that new BigDecimal can parse. Text that is not a
                                                        // decimal makes the constructor throw
                                                        // NumberFormatException.
                                                        String totalAmount = snapshot.child("total").getValue().toString();
                                                        String totalblogearning = snapshot.child("blog").getValue().toString();

                                                        HashMap<String,Object> map = new HashMap<>();
                                                        // BigDecimal addition avoids binary rounding error.
                                                        // For example, 10.0 plus "25" gives 35.0, stored as
                                                        // "35.0". The same 10 is added to blog, so total and
                                                        // blog both rise by 10 for the completed set.
                                                        map.put("total",String.valueOf(BigDecimal.valueOf(10.0).add(new BigDecimal(totalAmount))));
                                                        map.put("blog",String.valueOf(BigDecimal.valueOf(10.0).add(new BigDecimal(totalblogearning))));

                                                        // Both balances are written in one update. Only a
                                                        // successful write starts the sponsor walk.
                                                        PocketRef.child(currentUserId).updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                                            @Override
                                                            public void onComplete(@NonNull Task task) {
                                                                if(task.isSuccessful()){
                                                                    // level 1 start
                                                                    UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                            if(snapshot.exists()){

                                                                                // The sponsor is recorded by username, not by UID. A
                                                                                // missing sponsoredby child makes getValue return
                                                                                // null and toString throw.
                                                                                String sponsorname = snapshot.child("sponsoredby").getValue().toString();
                                                                                // Finds the sponsor's UID by matching the username
                                                                                // field across all users.
                                                                                UsersRef.orderByChild("username").equalTo(sponsorname).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        // When no user has that username, the chain stops at
                                                                                        // this level and the user returns to
                                                                                        // HealthBlogActivity with only their own credit
                                                                                        // applied.
                                                                                        if(snapshot.exists()){
                                                                                            // Every matching user is credited. With a unique
                                                                                            // username, one sponsor gets the amount. With
                                                                                            // duplicates, each match gets it and starts its own
                                                                                            // walk up the chain.
                                                                                            for(DataSnapshot datasnap : snapshot.getChildren()) {
                                                                                                // The snapshot key under Users is the UID. It keys
                                                                                                // the sponsor's Pocket and the next Users lookup.
                                                                                                String level1_userid = datasnap.getKey();

                                                                                                // level 1 start
                                                                                                PocketRef.child(level1_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                    @Override
                                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                        // A level-1 sponsor without a Pocket node ends the
                                                                                                        // walk, and the user is sent back.
                                                                                                        if(snapshot.exists()){

                                                                                                            String grapple_l1 = snapshot.child("grapple").getValue().toString();
                                                                                                            String total_l1 = snapshot.child("total").getValue().toString();

                                                                                                            // Level 1 gets 0.2 added to both grapple and total.
                                                                                                            // For example, grapple "1.35" becomes "1.55", and
                                                                                                            // total "0" becomes "0.2".
                                                                                                            HashMap<String,Object> level1 = new HashMap<>();
                                                                                                            level1.put("grapple",String.valueOf(BigDecimal.valueOf(0.2).add(new BigDecimal(grapple_l1))));
                                                                                                            level1.put("total",String.valueOf(BigDecimal.valueOf(0.2).add(new BigDecimal(total_l1))));

                                                                                                            // A failed write here has no else branch, so the
                                                                                                            // walk stops and the activity stays open without
                                                                                                            // navigating.
                                                                                                            PocketRef.child(level1_userid).updateChildren(level1).addOnCompleteListener(new OnCompleteListener() {
                                                                                                                @Override
                                                                                                                public void onComplete(@NonNull Task task) {
                                                                                                                    if(task.isSuccessful()){
                                                                                                                        // level 2 start

                                                                                                                        UsersRef.child(level1_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                            @Override
                                                                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                // A level-1 sponsor with no Users profile ends the
                                                                                                                                // walk here, and the user returns to
                                                                                                                                // HealthBlogActivity.
                                                                                                                                if(snapshot.exists()){
                                                                                                                                    // Same lookup pattern as level 1, starting this time
                                                                                                                                    // from the level-1 sponsor's own sponsoredby
                                                                                                                                    // username.
                                                                                                                                    String sponsorname = snapshot.child("sponsoredby").getValue().toString();

                                                                                                                                    UsersRef.orderByChild("username").equalTo(sponsorname).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                        @Override
                                                                                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                            // When no user matches the level-1 sponsor's sponsor
                                                                                                                                            // name, only level 1 has been paid and the user is
                                                                                                                                            // sent back.
                                                                                                                                            if(snapshot.exists()){
                                                                                                                                                // As at level 1, each user with the matching
                                                                                                                                                // username is credited and continues the walk
                                                                                                                                                // separately.
                                                                                                                                                for(DataSnapshot datasnap2 : snapshot.getChildren()) {
                                                                                                                                                    String level2_userid = datasnap2.getKey();

                                                                                                                                                    PocketRef.child(level2_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                        @Override
                                                                                                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                            // No Pocket node for the level-2 sponsor means no
                                                                                                                                                            // level-2 credit, and the user returns.
                                                                                                                                                            if(snapshot.exists()){

                                                                                                                                                                String grapple_l2 = snapshot.child("grapple").getValue().toString();
                                                                                                                                                                String total_l2 = snapshot.child("total").getValue().toString();

                                                                                                                                                                HashMap<String,Object> level2 = new HashMap<>();
                                                                                                                                                                // Level 2 adds 0.15. For example, total "2.5"
                                                                                                                                                                // becomes "2.65". The amount shrinks at each step up
                                                                                                                                                                // the chain.
                                                                                                                                                                level2.put("grapple",String.valueOf(BigDecimal.valueOf(0.15).add(new BigDecimal(grapple_l2))));
                                                                                                                                                                level2.put("total",String.valueOf(BigDecimal.valueOf(0.15).add(new BigDecimal(total_l2))));

                                                                                                                                                                // Only a successful level-2 write continues to level
                                                                                                                                                                // 3. A failure ends the walk silently, with no
                                                                                                                                                                // navigation.
                                                                                                                                                                PocketRef.child(level2_userid).updateChildren(level2).addOnCompleteListener(new OnCompleteListener() {
                                                                                                                                                                    @Override
                                                                                                                                                                    public void onComplete(@NonNull Task task) {
                                                                                                                                                                        if(task.isSuccessful()){

                                                                                                                                                                            // level 3 start

                                                                                                                                                                            UsersRef.child(level2_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                @Override
                                                                                                                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                    // A level-2 sponsor missing from Users stops the
                                                                                                                                                                                    // walk after two levels of credit.
                                                                                                                                                                                    if(snapshot.exists()){
                                                                                                                                                                                        String sponsorname = snapshot.child("sponsoredby").getValue().toString();

                                                                                                                                                                                        // Resolves the level-3 sponsor by username, the same
                                                                                                                                                                                        // way as the lower levels.
                                                                                                                                                                                        UsersRef.orderByChild("username").equalTo(sponsorname).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                            @Override
                                                                                                                                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                // No user found for this name ends the walk after
                                                                                                                                                                                                // level 2, and the user returns to
                                                                                                                                                                                                // HealthBlogActivity.
                                                                                                                                                                                                if(snapshot.exists()){
                                                                                                                                                                                                    for(DataSnapshot datasnap3 : snapshot.getChildren()) {
                                                                                                                                                                                                        String level3_userid = datasnap3.getKey();

                                                                                                                                                                                                        // Reads the level-3 sponsor's balances before adding
                                                                                                                                                                                                        // to them.
                                                                                                                                                                                                        PocketRef.child(level3_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                                            @Override
                                                                                                                                                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                                // With no Pocket node, level 3 is skipped and the
                                                                                                                                                                                                                // user is sent back.
                                                                                                                                                                                                                if(snapshot.exists()){

                                                                                                                                                                                                                    String grapple_l3 = snapshot.child("grapple").getValue().toString();
                                                                                                                                                                                                                    String total_l3 = snapshot.child("total").getValue().toString();

                                                                                                                                                                                                                    HashMap<String,Object> level3 = new HashMap<>();
                                                                                                                                                                                                                    // Level 3 adds 0.1. For example, grapple "0" becomes
                                                                                                                                                                                                                    // "0.1", and total "3.05" becomes "3.15".
                                                                                                                                                                                                                    level3.put("grapple",String.valueOf(BigDecimal.valueOf(0.1).add(new BigDecimal(grapple_l3))));
                                                                                                                                                                                                                    level3.put("total",String.valueOf(BigDecimal.valueOf(0.1).add(new BigDecimal(total_l3))));

                                                                                                                                                                                                                    // Writes both level-3 balances together. Only
                                                                                                                                                                                                                    // success moves on to level 4.
                                                                                                                                                                                                                    PocketRef.child(level3_userid).updateChildren(level3).addOnCompleteListener(new OnCompleteListener() {
                                                                                                                                                                                                                        @Override
                                                                                                                                                                                                                        public void onComplete(@NonNull Task task) {
                                                                                                                                                                                                                            if(task.isSuccessful()){
                                                                                                                                                                                                                                // level 4 start

                                                                                                                                                                                                                                UsersRef.child(level3_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                                                                    @Override
                                                                                                                                                                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                                                        // A missing level-3 profile ends the walk after
                                                                                                                                                                                                                                        // three levels.
                                                                                                                                                                                                                                        if(snapshot.exists()){
                                                                                                                                                                                                                                            // The level-3 sponsor's own sponsor name is the key
                                                                                                                                                                                                                                            // for the level-4 lookup.
                                                                                                                                                                                                                                            String sponsorname = snapshot.child("sponsoredby").getValue().toString();

                                                                                                                                                                                                                                            UsersRef.orderByChild("username").equalTo(sponsorname).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                                                                                @Override
                                                                                                                                                                                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                                                                    // No match for the name ends the walk after level 3,
                                                                                                                                                                                                                                                    // and the user returns.
                                                                                                                                                                                                                                                    if(snapshot.exists()){
                                                                                                                                                                                                                                                        for(DataSnapshot datasnap4 : snapshot.getChildren()) {
                                                                                                                                                                                                                                                            String level4_userid = datasnap4.getKey();

                                                                                                                                                                                                                                                            PocketRef.child(level4_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                                                                                                @Override
                                                                                                                                                                                                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                                                                                    // A level-4 sponsor with no Pocket node receives
                                                                                                                                                                                                                                                                    // nothing, and the user returns.
                                                                                                                                                                                                                                                                    if(snapshot.exists()){

                                                                                                                                                                                                                                                                        String grapple_l4 = snapshot.child("grapple").getValue().toString();
                                                                                                                                                                                                                                                                        String total_l4 = snapshot.child("total").getValue().toString();

                                                                                                                                                                                                                                                                        HashMap<String,Object> level4 = new HashMap<>();
                                                                                                                                                                                                                                                                        // Level 4 adds 0.05. For example, "0.1" becomes
                                                                                                                                                                                                                                                                        // "0.15". Its total rises by the same 0.05.
                                                                                                                                                                                                                                                                        level4.put("grapple",String.valueOf(BigDecimal.valueOf(0.05).add(new BigDecimal(grapple_l4))));
                                                                                                                                                                                                                                                                        level4.put("total",String.valueOf(BigDecimal.valueOf(0.05).add(new BigDecimal(total_l4))));

                                                                                                                                                                                                                                                                        // Only a successful level-4 write continues to the
                                                                                                                                                                                                                                                                        // fifth and last level.
                                                                                                                                                                                                                                                                        PocketRef.child(level4_userid).updateChildren(level4).addOnCompleteListener(new OnCompleteListener() {
                                                                                                                                                                                                                                                                            @Override
                                                                                                                                                                                                                                                                            public void onComplete(@NonNull Task task) {
                                                                                                                                                                                                                                                                                if(task.isSuccessful()){
                                                                                                                                                                                                                                                                                    // level 5 start

                                                                                                                                                                                                                                                                                    UsersRef.child(level4_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                                                                                                                        @Override
                                                                                                                                                                                                                                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                                                                                                            // A missing level-4 profile ends the walk after four
                                                                                                                                                                                                                                                                                            // levels, and the user is sent back.
                                                                                                                                                                                                                                                                                            if(snapshot.exists()){
                                                                                                                                                                                                                                                                                                String sponsorname = snapshot.child("sponsoredby").getValue().toString();

                                                                                                                                                                                                                                                                                                // The last lookup. There is no level beyond five, so
                                                                                                                                                                                                                                                                                                // level 5's sponsoredby is never read.
                                                                                                                                                                                                                                                                                                UsersRef.orderByChild("username").equalTo(sponsorname).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                                                                                                                                    @Override
                                                                                                                                                                                                                                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                                                                                                                        if(snapshot.exists()){
                                                                                                                                                                                                                                                                                                            // Each user matching the name is a level-5 sponsor
                                                                                                                                                                                                                                                                                                            // and gets its own read and write.
                                                                                                                                                                                                                                                                                                            for(DataSnapshot datasnap5 : snapshot.getChildren()) {
                                                                                                                                                                                                                                                                                                                String level5_userid = datasnap5.getKey();

                                                                                                                                                                                                                                                                                                                PocketRef.child(level5_userid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                                                                                                                                                                                                                    @Override
                                                                                                                                                                                                                                                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                                                                                                                                                                                                                        // A level-5 sponsor without a Pocket node gets
                                                                                                                                                                                                                                                                                                                        // nothing, and the user returns.
                                                                                                                                                                                                                                                                                                                        if(snapshot.exists()){

                                                                                                                                                                                                                                                                                                                            String grapple_l5 = snapshot.child("grapple").getValue().toString();
                                                                                                                                                                                                                                                                                                                            String total_l5 = snapshot.child("total").getValue().toString();

                                                                                                                                                                                                                                                                                                                            HashMap<String,Object> level5 = new HashMap<>();
                                                                                                                                                                                                                                                                                                                            // Level 5 also adds 0.05. Across all five levels the
                                                                                                                                                                                                                                                                                                                            // sponsors receive 0.2 + 0.15 + 0.1 + 0.05 + 0.05 =
                                                                                                                                                                                                                                                                                                                            // 0.55 for each set the user completes, on top of
                                                                                                                                                                                                                                                                                                                            // the user's own 10.
                                                                                                                                                                                                                                                                                                                            level5.put("grapple",String.valueOf(BigDecimal.valueOf(0.05).add(new BigDecimal(grapple_l5))));
                                                                                                                                                                                                                                                                                                                            level5.put("total",String.valueOf(BigDecimal.valueOf(0.05).add(new BigDecimal(total_l5))));

                                                                                                                                                                                                                                                                                                                            // The final write. Its success is the normal end of
                                                                                                                                                                                                                                                                                                                            // a full five-level walk.
                                                                                                                                                                                                                                                                                                                            PocketRef.child(level5_userid).updateChildren(level5).addOnCompleteListener(new OnCompleteListener() {
                                                                                                                                                                                                                                                                                                                                @Override
                                                                                                                                                                                                                                                                                                                                public void onComplete(@NonNull Task task) {
                                                                                                                                                                                                                                                                                                                                    if(task.isSuccessful()){
                                                                                                                                                                                                                                                                                                                                        // After the top level is paid, the user goes back to
                                                                                                                                                                                                                                                                                                                                        // HealthBlogActivity. If any level had several
                                                                                                                                                                                                                                                                                                                                        // matching usernames, each separate branch that
                                                                                                                                                                                                                                                                                                                                        // reaches this point makes the same call.
                                                                                                                                                                                                                                                                                                                                        SendUserToHealthBlogActivity();
                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                            });
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                        else{
                                                                                                                                                                                                                                                                                                                            // level 5 end
                                                                                                                                                                                                                                                                                                                            SendUserToHealthBlogActivity();
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                    }

                                                                                                                                                                                                                                                                                                                    // This onCancelled and the others in the chain are
                                                                                                                                                                                                                                                                                                                    // empty. A cancelled read at any level stops further
                                                                                                                                                                                                                                                                                                                    // credit without a toast and without navigating
                                                                                                                                                                                                                                                                                                                    // away.
                                                                                                                                                                                                                                                                                                                    @Override
                                                                                                                                                                                                                                                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                });
                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                        else{
                                                                                                                                                                                                                                                                                                            // level 5 end
                                                                                                                                                                                                                                                                                                            SendUserToHealthBlogActivity();
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                    }

                                                                                                                                                                                                                                                                                                    // A cancelled level-5 lookup leaves levels 1 to 4
                                                                                                                                                                                                                                                                                                    // credited and the activity open.
                                                                                                                                                                                                                                                                                                    @Override
                                                                                                                                                                                                                                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                });
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                        else{
                                                                                                                                                                                                                                                                                            // level 5 end
                                                                                                                                                                                                                                                                                            SendUserToHealthBlogActivity();
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                    }

                                                                                                                                                                                                                                                                                    // A cancelled read of the level-4 profile stops the
                                                                                                                                                                                                                                                                                    // walk after four levels, with no message.
                                                                                                                                                                                                                                                                                    @Override
                                                                                                                                                                                                                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                });

                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                        });

                                                                                                                                                                                                                                                                    }

                                                                                                                                                                                                                                                                    else{
                                                                                                                                                                                                                                                                        // level 4 end
                                                                                                                                                                                                                                                                        SendUserToHealthBlogActivity();
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                }

                                                                                                                                                                                                                                                                // A cancelled level-4 Pocket read gives that sponsor
                                                                                                                                                                                                                                                                // no credit, shows no toast and does not navigate.
                                                                                                                                                                                                                                                                @Override
                                                                                                                                                                                                                                                                public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                            });
                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                    else{
                                                                                                                                                                                                                                                        // level 4 end
                                                                                                                                                                                                                                                        SendUserToHealthBlogActivity();
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                }

                                                                                                                                                                                                                                                // A cancelled level-4 username query ends the walk
                                                                                                                                                                                                                                                // after level 3 and leaves the activity open.
                                                                                                                                                                                                                                                @Override
                                                                                                                                                                                                                                                public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                            });

                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                        else{
                                                                                                                                                                                                                                            // level 4 end
                                                                                                                                                                                                                                            SendUserToHealthBlogActivity();
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }

                                                                                                                                                                                                                                    // A cancelled read of the level-3 profile stops the
                                                                                                                                                                                                                                    // walk, with no feedback to the user.
                                                                                                                                                                                                                                    @Override
                                                                                                                                                                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                });

                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    });

                                                                                                                                                                                                                }

                                                                                                                                                                                                                else{
                                                                                                                                                                                                                    // level 3 end
                                                                                                                                                                                                                    SendUserToHealthBlogActivity();
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }

                                                                                                                                                                                                            // A cancelled level-3 Pocket read skips that credit,
                                                                                                                                                                                                            // and the user stays on the page.
                                                                                                                                                                                                            @Override
                                                                                                                                                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                                            }
                                                                                                                                                                                                        });
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                                else{
                                                                                                                                                                                                    // level 3 end
                                                                                                                                                                                                    SendUserToHealthBlogActivity();
                                                                                                                                                                                                }
                                                                                                                                                                                            }

                                                                                                                                                                                            // A cancelled level-3 username query leaves only
                                                                                                                                                                                            // levels 1 and 2 credited.
                                                                                                                                                                                            @Override
                                                                                                                                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                            }
                                                                                                                                                                                        });

                                                                                                                                                                                    }
                                                                                                                                                                                    else{
                                                                                                                                                                                        // level 3 end
                                                                                                                                                                                        SendUserToHealthBlogActivity();
                                                                                                                                                                                    }
                                                                                                                                                                                }

                                                                                                                                                                                // A cancelled read of the level-2 profile stops the
                                                                                                                                                                                // walk after level 2.
                                                                                                                                                                                @Override
                                                                                                                                                                                public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                                                }
                                                                                                                                                                            });


                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                });

                                                                                                                                                            }
                                                                                                                                                            else{
                                                                                                                                                                // level 2 end
                                                                                                                                                                SendUserToHealthBlogActivity();
                                                                                                                                                            }
                                                                                                                                                        }

                                                                                                                                                        // A cancelled level-2 Pocket read skips that sponsor
                                                                                                                                                        // and leaves the activity open.
                                                                                                                                                        @Override
                                                                                                                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                                        }
                                                                                                                                                    });
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                            else{
                                                                                                                                                // level 2 end
                                                                                                                                                SendUserToHealthBlogActivity();
                                                                                                                                            }
                                                                                                                                        }

                                                                                                                                        // A cancelled level-2 username query stops the walk
                                                                                                                                        // after the level-1 credit.
                                                                                                                                        @Override
                                                                                                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                                        }
                                                                                                                                    });


                                                                                                                                }
                                                                                                                                else{
                                                                                                                                    // level 2 end
                                                                                                                                    SendUserToHealthBlogActivity();
                                                                                                                                }

                                                                                                                            }

                                                                                                                            // A cancelled read of the level-1 profile ends the
                                                                                                                            // walk with only level 1 paid.
                                                                                                                            @Override
                                                                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                            }
                                                                                                                        });

                                                                                                                    }
                                                                                                                }
                                                                                                            });

                                                                                                        }
                                                                                                        else{
                                                                                                            // level 1 end
                                                                                                            SendUserToHealthBlogActivity();
                                                                                                        }
                                                                                                    }

                                                                                                    // A cancelled level-1 Pocket read means no sponsor
                                                                                                    // is credited, although the user's own 10 is already
                                                                                                    // written.
                                                                                                    @Override
                                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                                    }
                                                                                                });

                                                                                            }
                                                                                        }
                                                                                        else{
                                                                                            // level 1 end
                                                                                            SendUserToHealthBlogActivity();
                                                                                        }
                                                                                    }

                                                                                    // A cancelled level-1 username query ends the walk
                                                                                    // before any sponsor is paid.
                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                    }
                                                                                });

                                                                            }
                                                                            else{
                                                                                // level 1 end
                                                                                SendUserToHealthBlogActivity();
                                                                            }

                                                                        }

                                                                        // A cancelled read of the user's own profile stops
                                                                        // the walk after the user's Pocket credit.
                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });


                                                    }
                                                }

                                                // A cancelled read of the user's Pocket means
                                                // neither the user nor any sponsor is paid, though
                                                // the view counters are already updated.
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        }
                                        else{
                                            // Pending views remain after this one, so no payout is
                                            // made and the user goes straight back.
                                            SendUserToHealthBlogActivity();
                                        }


                                    }
                                    else{
                                        // Shows the exception from the failed counter update.
                                        // Neither counter changes, the timer has already finished,
                                        // and the user stays on the page until they press back.
                                        Toast.makeText(ViewBlogActivity.this, "Error: " + task.getException(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                        }
                    }

                    // A cancelled read of the Blog node leaves the counters untouched, shows
                    // nothing and does not navigate.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }


        }.start();

    }

    /**
     * Stops the current timer so that neither onTick nor onFinish runs again. Nothing can resume
     * it, because mTimeLeftInMillis is not used to restart. It expects startTimer to have set
     * mCountDownTimer already.
     */
    public void pauseTimer() {
        mCountDownTimer.cancel();
    }

    /**
     * Cancelling on destroy stops a running countdown from ticking into, or finishing for, an
     * activity that is gone. Without it, a destroyed page could still record a view and start the
     * reward chain.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseTimer();
    }

}
