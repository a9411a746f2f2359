/*
 * Shows a list of photos full screen in a ViewPager, one page each, opening at a given position.
 * The list, title and start position come from the launching intent's extras and are read before
 * the toolbar and pager are set up, since both use them. FullPhotoPagerAdapter inflates a page per
 * photo and loads its image while a progress bar shows, and FadeScalePageTransformer animates page
 * changes. onPageSelected keeps currentPosition at the page shown.
 */
package com.brarerex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.brarerex.R;
import com.brarerex.utils.ImageLoader;
import com.brarerex.utils.Logger;
import com.brarerex.model.PhotoGalleryItem;
import com.brarerex.ui.custom.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class FullPhotoActivity extends LoaderActivity {

    private List<PhotoGalleryItem> photos;
    private int currentPosition;
    private String title;
    private ViewPager viewPager;

    /**
     * Each extra is optional: a missing one leaves its field at its default, so without EXTRA_LIST
     * photos stays null and without EXTRA_POSITION the pager starts at 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("EXTRA_NAME")) {
                title = intent.getStringExtra("EXTRA_NAME");
            }
            if (intent.hasExtra("EXTRA_LIST")) {
                photos = (ArrayList<PhotoGalleryItem>) intent.getSerializableExtra("EXTRA_LIST");
            }
            if (intent.hasExtra("EXTRA_POSITION")) {
                currentPosition = intent.getIntExtra("EXTRA_POSITION", 0);
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_photo);
        readIntentExtras();
        setupToolbar();
        Logger.debug("FullPhotoActivity", "list size:" + photos.size());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FullPhotoPagerAdapter());
        viewPager.setCurrentItem(currentPosition);
        // Keeps two pages on each side of the current one instantiated, so nearby photos are
        // already loading before they are swiped to.
        viewPager.setOffscreenPageLimit(2);
        // Passing true draws pages in reverse order, so the right-hand page, which the transformer
        // holds in place, stays beneath the page sliding over it.
        viewPager.setPageTransformer(true, new FadeScalePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentPosition = position;
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    public class FullPhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list yields no pages instead of an exception.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the inflated page view itself as its key, so a page matches
            // its key by identity; the cast requires that key to be a FrameLayout.
            return v == (FrameLayout) o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.full_photo_item, container, false);
            final TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.imageView);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // NO_CACHE skips the memory cache lookup, so each page load goes through the loader
            // again; fit waits for the view to be measured and resizes the image to it, and
            // centerCrop fills the view.
            ImageLoader.with(FullPhotoActivity.this)
                    .load(photos.get(position).imageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .fit()
                    .centerCrop()
                    .into(touchImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Success and error both hide the progress bar, so a failed load does
                            // not leave it spinning.
                            hideProgress(progressBar);
                        }

                        @Override
                        public void onError() {
                            hideProgress(progressBar);
                        }
                    });
            ((ViewPager) container).addView(view);
            // The page is added to the container before being returned, because the pager keeps
            // only this key and relies on the adapter to add and remove the view.
            return view;
        }

        private void hideProgress(final ProgressBar progressBar) {
            // runOnUiThread makes the visibility change on the main thread, whichever thread
            // delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });

        }

        /**
         * The object is the view returned by instantiateItem, so removing it undoes that addView.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((FrameLayout) object);
        }
    }

    public class FadeScalePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            float scaleFactor;

            // Position is the page's offset from the centered page in page widths: 0 is centered,
            // -1 one page to the left, +1 one page to the right.
            int pageWidth = view.getWidth();

            if (position < -1) {
                // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between 0.7 and 1)
                scaleFactor = 0.7f
                        + 0.3f * (1 - Math.abs(position));
                // For example, at position 0.5 the page has alpha 0.5, is shifted left by half its
                // width so it stays in place, and scales to 0.7 + 0.3 × 0.5 = 0.85.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else {
                // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
