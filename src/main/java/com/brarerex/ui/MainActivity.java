/*
 * Runs the app's main screen: a navigation drawer whose rows either swap fragments into a content
 * frame or start other actions, a collapsing toolbar with a parallax image and tabs that fragments
 * drive through public setters, and a live-stream shortcut that fetches a stream list over HTTP
 * and opens the first stream in a YouTube player screen. onCreate sets things up in a fixed order:
 * toolbar views, then intent extras and stored login details, then drawer rows, then the drawer
 * and its header, and only then the first row. The logged-in flag in preferences decides both
 * which header layout is used and whether a logout row exists. A notification-type extra can raise
 * an update prompt, both on creation and when a new intent arrives.
 */
package com.brarerex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.ChoiceListener;
import com.brarerex.utils.Logger;
import com.brarerex.utils.PreferenceStore;
import com.brarerex.model.DrawerListItem;
import com.brarerex.model.LiveStreamItem;
import com.brarerex.model.LiveStreamResponse;
import com.brarerex.ui.fragments.AboutBrarerexFragment;
import com.brarerex.ui.fragments.AboutPastorFragment;
import com.brarerex.ui.fragments.ContactUsFragment;
import com.brarerex.ui.fragments.EventsFragment;
import com.brarerex.ui.fragments.GalleryFragment;
import com.brarerex.ui.fragments.MinistriesFragment;
import com.brarerex.ui.fragments.PrayerRequestFragment;
import com.brarerex.ui.fragments.SermonsFragment;
import com.brarerex.ui.fragments.ServicesFragment;
import com.brarerex.ui.fragments.SponsorFragment;
import com.brarerex.ui.fragments.SubscribeFragment;
import com.brarerex.ui.fragments.TestimonialFragment;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends LoaderActivity {

    private final String TAG = "MainActivity";
    /**
     * The row of the page shown; -100 matches no list position. Positions here include the header
     * row.
     */
    private int selectedPosition = -100;
    /**
     * The value -1 means no prompt is pending. showUpdateAlert acts only on 2 and then sets the
     * value back to -1, so each delivered extra prompts once.
     */
    private int notificationType = -1;

    //Drawer
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Rows are kept in adapter order. ListView positions are shifted by the one header view, so
     * list position 1 maps to index 0 here.
     */
    private ArrayList<DrawerListItem> drawerItems;
    private ProgressDialog progressDialog;
    private Activity activity;
    private ImageView parallaxImage;
    private LinearLayout profileLayout;
    private ImageView userProfileImage;
    private TextView nameView;
    private TextView mobileView;
    private TextView ctmIdView;
    /**
     * memberName and mobileNumber are set by readIntentExtras only while logged in; otherwise they
     * keep their earlier values, null at first. They are shown in the user header.
     */
    private String memberName;
    private String mobileNumber;

    /**
     * The header is added as non-selectable, so clicks reach this listener only for real rows,
     * with positions that count the header.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, final View view, final int position, long id) {

            // Tapping the row whose page is shown does nothing. Rows that open another screen or
            // the logout prompt are never the selected one, so they work on every tap.
            if (selectedPosition != position) {
                showDrawerItem(position);
            }
        }
    }

    /**
     * Records and checks the row, then sets both titles through the overridden setTitle. It closes
     * the drawer and collapses the app bar with its image and tabs, so each new fragment starts
     * from a plain bar and must re-show what it needs.
     */
    private void selectDrawerItem(DrawerListItem item, int position) {
        selectedPosition = position;
        drawerList.setItemChecked(position, true);
        setTitle(item.name);
        drawerLayout.closeDrawer(Gravity.START);
        hideHeaderViews();
    }

    /**
     * Reads drawerItems live on every call. Indices here are adapter indices without the header,
     * because the ListView wraps this adapter when a header is present.
     */
    private class DrawerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return drawerItems == null ? 0 : drawerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getDrawerItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = null;

            if (convertView == null) {
                // The row layout's root must be a TextView, since the row is cast to TextView
                // below and then reused through convertView.
                rowView = getLayoutInflater().inflate(R.layout.drawer_list_item, null);
            }else{
				rowView = convertView;
			}

            // getCount bounds the position, so the item is non-null here.
            DrawerListItem item = getDrawerItem(position);

            ((TextView) rowView).setText(item.name);
            ((TextView) rowView).setCompoundDrawablesWithIntrinsicBounds(item.imageRes, 0, 0, 0);

            return rowView;
        }

    }

    /**
     * Returns null rather than failing when the list is not built yet or the index is past the
     * end.
     */
    private DrawerListItem getDrawerItem(int position) {
        if (drawerItems != null && drawerItems.size() > position) {
            return drawerItems.get(position);
        }
        return null;
    }

    /**
     * Takes a list position that includes the header. The header carries null data, so position 0
     * gives a null item and is only logged. The switch runs on the row's type code, not its
     * position. Types 3, 12 and 15 start an activity, a fetch or a prompt without selecting the
     * row. Every other type that builds a fragment selects the row and replaces the content.
     */
    private void showDrawerItem(int position) {
        DrawerListItem item = (DrawerListItem) drawerList.getItemAtPosition(position);
        android.support.v4.app.Fragment fragment = null;
        if (item != null) {
            switch (item.type) {
                case 3:
                    startActivity(new Intent(this, BibleActivity.class));
                    drawerLayout.closeDrawer(drawerList);
                    break;
                case 0:
                    fragment = new AboutBrarerexFragment();
                    break;
                case 1:
                    fragment = new AboutPastorFragment();
                    break;
                case 2:
                    fragment = new MinistriesFragment();
                    break;
                case 10:
                    // this entry has no screen
                    break;
                case 4:
                    fragment = new GalleryFragment();
                    break;
                case 5:
                    fragment = new EventsFragment();
                    break;
                case 6:
                    fragment = new PrayerRequestFragment();
                    break;
                case 7:
                    fragment = new SponsorFragment();
                    break;
                case 8:
                    fragment = new SermonsFragment();
                    break;
                case 9:
                    fragment = new TestimonialFragment();
                    break;
                case 11:
                    fragment = new ContactUsFragment();
                    break;
                case 12:
                    fetchLiveStreams();
                    drawerLayout.closeDrawer(Gravity.START);
                    break;
                case 13:
                    fragment = new ServicesFragment();
                    break;
                case 14:
                    fragment = new SubscribeFragment();
                    break;
                case 15:

                    // Choice 1 clears the stored member id and the logged-in flag and closes this
                    // screen. Any other choice leaves both in place.
                    AppUtils.showAlertDialog(MainActivity.this, getString(R.string.logout), "Do you want to logout?", getString(android.R.string.ok), getString(android.R.string.cancel), true, new ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            switch (choice) {
                                case 1:
                                    PreferenceStore.remove(MainActivity.this, "SP_LOGIN_CTMID");
                                    PreferenceStore.remove(MainActivity.this, "SP_CT_LOGGED_IN");
                                    finish();
                                    break;
                            }
                        }
                    });
                    break;
            }

            if (fragment != null) {
                // Selection runs right away, so the title and checked row change while the drawer
                // closes. The fragment swap itself comes later.
                selectDrawerItem(item, position);
                final android.support.v4.app.Fragment pending = fragment;
                // The replace is posted to run 250 ms later, after the drawer has started closing.
                // The isFinishing check drops it if the activity is ending by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pending).commit();
                        }
                    }
                }, 250L);
            }
        } else {
            Logger.warn(TAG, getString(R.string.drawer_list_item_not_found));
        }

    }

    /**
     * Only type 2 shows the update prompt. On choice 1 it opens the store page for this package
     * name.
     */
    private void showUpdateAlert() {
        switch (notificationType) {
            case 2:
                AppUtils.showAlertDialog(MainActivity.this, "App Update Alert!", "There is a new version of this app available. Would you like to update it?", "Update", "Not Now", true, new ChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        switch (choice) {
                            case 1:
                                AppUtils.openPlayStore(MainActivity.this, getPackageName());
                                break;
                            default:
                                break;
                        }
                    }
                });

                notificationType = -1;
                break;
            default:
                break;
        }

    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("EXTRA_NOTIFICATION_TYPE")) {
            // The default 0 applies only if the extra exists but is not an int. A 0 prompts for
            // nothing.
            notificationType = intent.getIntExtra("EXTRA_NOTIFICATION_TYPE", 0);
        }

        // Both values are read only while the logged-in flag is set. They must be loaded before
        // setupDrawer writes them into the header.
        if (PreferenceStore.getBoolean(getApplicationContext(), "SP_CT_LOGGED_IN")) {
            mobileNumber = PreferenceStore.getString(getApplicationContext(), "SP_MOBILE_NUMBER");
            memberName = PreferenceStore.getString(getApplicationContext(), "SP_MEMBER_NAME");
        }
    }

    /**
     * List order fixes positions, and type codes do not follow it: 13 and 14 sit before 11. That
     * is why showDrawerItem switches on type. Index 0 has type 0, and onCreate opens it first. The
     * logout row (15) is added only when logged in. Types 10 and 12 are not added here, so the
     * drawer never produces them.
     */
    private ArrayList<DrawerListItem> buildDrawerItems() {
        drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerListItem(getString(R.string.about_brarerex), R.drawable.ic_brarerex, 0));
        drawerItems.add(new DrawerListItem(getString(R.string.about_sathish_kumar), R.drawable.ic_sathish, 1));
        drawerItems.add(new DrawerListItem(getString(R.string.about_ministries), R.drawable.ic_ministry, 2));
        drawerItems.add(new DrawerListItem(getString(R.string.bible_text), R.drawable.ic_book_bible, 3));
        drawerItems.add(new DrawerListItem(getString(R.string.gallery), R.drawable.ic_gallery, 4));
        drawerItems.add(new DrawerListItem(getString(R.string.news_events), R.drawable.ic_news_event, 5));
        drawerItems.add(new DrawerListItem(getString(R.string.prayer_request), R.drawable.ic_prayer_request, 6));
        drawerItems.add(new DrawerListItem(getString(R.string.sponsor_donation), R.drawable.ic_sponser, 7));
        drawerItems.add(new DrawerListItem(getString(R.string.sermons), R.drawable.ic_sermons, 8));
        drawerItems.add(new DrawerListItem(getString(R.string.testimonies), R.drawable.ic_testimonies, 9));
        drawerItems.add(new DrawerListItem(getString(R.string.services), R.drawable.ic_services, 13));
        drawerItems.add(new DrawerListItem(getString(R.string.newsletters), R.drawable.ic_ministry, 14));
        drawerItems.add(new DrawerListItem(getString(R.string.contact_us), R.drawable.ic_contact, 11));
        if (PreferenceStore.getBoolean(getApplicationContext(), "SP_CT_LOGGED_IN")) {
            drawerItems.add(new DrawerListItem(getString(R.string.logout), R.drawable.ic_logout, 15));
        }
        return drawerItems;
    }

    private Toolbar toolbar;

    private CollapsingToolbarLayout collapsingToolbar;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;

    /**
     * Must run before setupDrawer, which hands the toolbar to the drawer toggle. It must also run
     * before the first showDrawerItem, because hideHeaderViews uses the image, the tabs and the
     * app bar. It relies on activity already being set.
     */
    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        parallaxImage = (ImageView) findViewById(R.id.parralaxImage);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.white));
        tabLayout = (TabLayout) findViewById(R.id.tablayoutMain);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
    }

    /**
     * Wires the toggle and a keyboard-hiding listener, then builds the list. A logged-in header or
     * a plain header is chosen by the stored flag. The header must be added before the adapter is
     * set so the list can wrap the adapter around it.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Runs on every drawer state change, such as the start of a drag, so a keyboard
                // opened by a fragment's input is hidden behind the drawer.
                AppUtils.hideKeyboard(activity);
            }
        };


        drawerLayout.setDrawerListener(drawerListener);

        // syncState makes the toolbar's navigation icon match the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();

        // setup list of items in the drawer list

        drawerList = (ListView) findViewById(R.id.left_drawer);

        ViewGroup headerLayout;
        // The logged-in header shows name, mobile and stored member id. A tap on either the photo
        // or the whole header opens the profile screen and closes the drawer.
        if (PreferenceStore.getBoolean(getApplicationContext(), "SP_CT_LOGGED_IN")) {
            headerLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.drawer_layout_user_header, drawerList, false);
            //header full view to support click
            profileLayout = (LinearLayout) headerLayout.findViewById(R.id.profileLayout);

            //indivisual views
            userProfileImage = (ImageView) headerLayout.findViewById(R.id.userProfile);
            nameView = (TextView) headerLayout.findViewById(R.id.name);
            mobileView = (TextView) headerLayout.findViewById(R.id.mobile);
            ctmIdView = (TextView) headerLayout.findViewById(R.id.ctmIDTV);

            //updating views
            nameView.setText(memberName);
            mobileView.setText(mobileNumber);
            ctmIdView.setText(PreferenceStore.getString(getApplicationContext(), "SP_LOGIN_CTMID"));

            //Listeners
            userProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    drawerLayout.closeDrawer(drawerList);
                }
            });

            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    drawerLayout.closeDrawer(drawerList);
                }
            });
        } else {
            headerLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.drawer_layout_header, drawerList, false);
        }
        // The header is added with null data and as non-selectable. This shifts every row by one,
        // which onCreate allows for with getHeaderViewsCount.
        drawerList.addHeaderView(headerLayout, null, false);
        drawerList.setAdapter(new DrawerListAdapter());
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The selector is drawn over row content only on API 21 and later.
            drawerList.setDrawSelectorOnTop(true);
        }
    }

    private void setupPlaceholder() {
    }

    /**
     * Removes the tabs the previous fragment added and collapses the app bar without animation.
     */
    private void hideHeaderViews() {
        parallaxImage.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        tabLayout.removeAllTabs();
        appBarLayout.setExpanded(false, false);
    }

    /**
     * Checks connectivity first and shows the loading dialog only once connected. The OkHttp
     * callbacks run off the main thread, so hideLoading and playLiveStream post their work to the
     * UI thread. A failed request only dismisses the dialog, and an offline result does nothing
     * here.
     */
    private void fetchLiveStreams(){
        AppUtils.checkConnection(MainActivity.this, new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {
                showLoading();
                new OkHttpClient().newCall(new Request.Builder().url(MainActivity.this.getString(R.string.api_live)).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request r, IOException e)
                    {
                        Logger.debug(TAG, "onFailure");
                        hideLoading();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException
                    {
                        Logger.debug(TAG, "onResponse");
                        Gson gson = new Gson();
                        // The body can be read only once, so the text is kept and passed to
                        // parseAnswer along with the response.
                        String responseStr = response.body().string();
                        Logger.debug(TAG, "response::" + responseStr);
                        final LiveStreamResponse liveStreamResponse = AppUtils.parseAnswer(gson, response, responseStr, LiveStreamResponse.class);
                        hideLoading();
                        if (liveStreamResponse != null) {
                            // A null parse result opens nothing. The dialog is already hidden
                            // either way.
                            playLiveStream(liveStreamResponse.liveStreamItems);
                        }
                    }
                });
            }

            @Override
            public void onNotConnected() {

            }
        });
    }

    private void playLiveStream(final List<LiveStreamItem> streams){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first stream is used. No stream live (an empty or missing list) and an
                // empty url open nothing; an item's url must be non-null.
                if (streams == null || streams.isEmpty()) {
                    return;
                }
                String live_url = streams.get(0).live_url;
                if(!live_url.isEmpty()){
                    // The stream url is reduced to a video id, which is what the player screen
                    // reads from its extra.
                    String videoId = AppUtils.getYouTubeVideoId(live_url);

                    final Intent intent = new Intent(MainActivity.this, YouTubePlayerActivity.class);
                    intent.putExtra("INTENT_VIDEO_ID", videoId);
                    startActivity(intent);
                }
            }
        });
    }

    private void showLoading(){
        // Shows an indeterminate dialog that cannot be cancelled. It is stored so hideLoading can
        // dismiss the latest one.
        progressDialog = ProgressDialog.show(this, "Loading!!", "", true, false);
    }

    private void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the dialog that showLoading stored last.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Called by fragments. Because hideHeaderViews runs when a row is selected, and the fragment
     * commit follows 250 ms later, a fragment's calls here land after the reset and are not undone
     * by it.
     */
    public void setHeaderImage(int imageRes, int visibilityState) {
        parallaxImage.setImageResource(imageRes);
        parallaxImage.setVisibility(visibilityState);
    }

    public void setCollapsingTitle(String title) {
        collapsingToolbar.setTitle(title);
    }

    public void setAppBarExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded, false);
    }

    /**
     * Fragments add their own tabs here. Every drawer switch clears them.
     */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void onBackPressed() {
        // The first back press opens the drawer. A back press with the drawer open asks to exit,
        // and choice 1 finishes. This never falls back to the default back behaviour.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        } else {
            AppUtils.showAlertDialog(MainActivity.this, getString(R.string.exit), null, getString(android.R.string.ok), getString(android.R.string.cancel), true, new ChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    switch (choice) {
                        case 1:
                            finish();
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        initToolbar();
        readIntentExtras();
        buildDrawerItems();
        setupDrawer();
        setupPlaceholder();

        if (savedInstanceState == null) {
            // On a fresh start this shows position 1 + 0 = 1, the first real row at index 0, type
            // 0. On recreation the restored fragment stays, and selectedPosition is back at -100,
            // so any row can be tapped.
            showDrawerItem(drawerList.getHeaderViewsCount() + 0);
        }
        // Runs after the drawer exists, so the prompt appears over the first page.
        showUpdateAlert();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so readIntentExtras reads the new extras. An intent
        // without the extra leaves the type at -1.
        setIntent(intent);
        readIntentExtras();
        showUpdateAlert();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The live-stream item starts the fetch and then still passes to super. The other two
        // items return true.
        if (id == R.id.liveStreaming) {
            fetchLiveStreams();
        } else if (id == R.id.notifications){
            startActivity(new Intent(MainActivity.this, PushNotificationListActivity.class));
            return true;

        } else if (id == R.id.bible){
            startActivity(new Intent(MainActivity.this, BibleActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the last title given to setTitle.
     */
    private CharSequence titleText;

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Asks for garbage collection on every resume. Any exception is logged and does not
            // stop the resume.
            System.gc();
        } catch (Exception e) {
            Logger.error(TAG, "Invoking GC in onCreate", e);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleText = title;
        getSupportActionBar().setTitle(titleText);
        setCollapsingTitle("" + titleText);
    }

}
