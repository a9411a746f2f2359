/*
 * Lists saved bookmarks on two tabs, English at position 0 and Telugu at position 1, each a
 * BookmarksFragment that reports removals back to this activity. The tab opened first follows the
 * language flag passed by the caller. When any fragment reports a removal, finish returns
 * RESULT_OK, which BibleActivity uses to reload its chapter.
 */
package com.brarerex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brarerex.R;
import com.brarerex.ui.fragments.BookmarksFragment;

public class BookmarksActivity extends LoaderActivity implements BookmarksFragment.BookmarksRemovedListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean isEnglishShowing;

    /**
     * Set by onBookmarksRemoved and read only in finish.
     */
    private boolean bookmarkChanged = false;

    /**
     * If the extra is absent, isEnglishShowing stays false and the Telugu tab opens; the true
     * default applies only when the extra is present.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("EXTRA_IS_ENGLISH_SHOWING")) {
                isEnglishShowing = intent.getBooleanExtra(
                                    "EXTRA_IS_ENGLISH_SHOWING", 
                                    true);
            }
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bookmarks);
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    private void setupPager() {
        BookmarksPagerAdapter adapter = new BookmarksPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // English maps to tab 0 and Telugu to tab 1, matching getItem and getPageTitle.
        viewPager.setCurrentItem(isEnglishShowing ? 0: 1);

        // Selecting a tab moves the pager to that tab's position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    @Override
    public void onBookmarksRemoved(int type) {
        // The type argument is ignored; any removal marks the result as changed.
        bookmarkChanged = true;
    }

    @Override
    public void finish() {
        // The result must be set before super.finish; without a removal the caller gets the
        // default canceled result and does not reload.
        if (bookmarkChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Public accessor for the toolbar set up in setupToolbar.
     */
    public Toolbar getToolbar() { return toolbar; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        readIntentExtras();
        setupToolbar();
        findViews();
        setupPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private class BookmarksPagerAdapter extends FragmentPagerAdapter {

        public BookmarksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // true builds the English list; the activity is passed so the fragment can
                    // call onBookmarksRemoved.
                    fragment = BookmarksFragment.newInstance(
                            true, BookmarksActivity.this);
                    break;
                case 1:
                    fragment = BookmarksFragment.newInstance(
                            false, BookmarksActivity.this);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so getItem and getPageTitle are only asked for positions 0 and
            // 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.bookmark_english);
                    break;
                case 1:
                    title = getString(R.string.bookmark_telugu);
                    break;
                default:
                    break;
            }
            return title;
        }

    }
}
