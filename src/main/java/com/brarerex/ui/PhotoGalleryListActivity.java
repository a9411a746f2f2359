/*
 * Shows one photo gallery as a two-column grid of images, fetched over HTTP by the gallery id
 * passed in the launching intent. onCreate binds the views, reads the extras, titles the toolbar
 * and starts fetchGallery. fetchGallery checks connectivity, shows the progress bar and enqueues
 * an OkHttp request. Its callback parses the JSON into a PhotoGalleryResponse and hands it to
 * updateAdapter, which installs a new PhotoGalleryAdapter on the UI thread. A failed request, an
 * unparseable answer or no connection shows a refresh button that reruns the fetch. Tapping a tile
 * opens FullPhotoActivity with the tapped position, the whole item list and the gallery name.
 */
package com.brarerex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.utils.Logger;
import com.brarerex.utils.ImageLoader;
import com.brarerex.utils.AppUtils;
import com.brarerex.model.PhotoGalleryItem;
import com.brarerex.model.PhotoGalleryResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoGalleryListActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    /**
     * Used as the toolbar title and forwarded to the full-photo screen; stays null when the intent
     * carries no gallery name extra.
     */
    private String galleryName;
    /**
     * Appended to the request query string in fetchGallery, so it must be read before the first
     * fetch.
     */
    private String galleryId;
    /**
     * Set to this in onCreate; hideProgress and the item animation use it from callbacks.
     */
    private AppCompatActivity activity;
    private ProgressBar progressBar;
    /**
     * Visible whenever a fetch cannot start or fails; tapping it calls fetchGallery again, which
     * hides it before the next request.
     */
    private ImageView refreshButton;


    /**
     * Owns the list parsed from one response; a new adapter is built for each successful fetch
     * rather than this one being updated.
     */
    private class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.PhotoViewHolder> {

        /**
         * Used as the starting context for the Intent built in the tile click listener.
         */
        private Context context;
        private ArrayList<PhotoGalleryItem> items;

        public PhotoGalleryAdapter(Context context, ArrayList<PhotoGalleryItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup,viewType);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder photoViewHolder, int position) {
            bindPhoto(photoViewHolder,position);
        }

        /**
         * Stops any slide-in still running so a recycled view does not carry it into its next
         * bind. It then calls the base class's detach handler directly, because calling the
         * override here would loop back into this method.
         */
        public void clearItemAnimation(PhotoViewHolder holder) {
            holder.itemView.clearAnimation();
            super.onViewDetachedFromWindow(holder);
        }

        /**
         * Highest position animated so far. Starting at -1 lets position 0 animate. Each adapter
         * has its own, so a refresh that installs a new adapter animates the grid again from the
         * top.
         */
        private int lastAnimatedPosition = -1;

        public void bindPhoto(final PhotoViewHolder holder, final int position) {

            PhotoGalleryItem photoGalleryItem = items.get(position);

            // Shown again on every bind because a recycled holder may still have the bar hidden
            // from its previous photo.
            holder.progressBar.setVisibility(View.VISIBLE);

            // fit() scales the image to the view's size. Both outcomes hide the bar, so it never
            // stays over a finished or failed load.
            ImageLoader.with(holder.photoImage.getContext())
                    .load(photoGalleryItem.imageUrl)
                    .fit()
                    .into(holder.photoImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            hideProgressBar(holder.progressBar);
                        }

                        @Override
                        public void onError() {
                            hideProgressBar(holder.progressBar);
                        }
                    });



            // The listener is replaced on each bind so it captures this bind's position; tapping
            // the third tile sends EXTRA_POSITION 2.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullPhotoActivity.class);
                    intent.putExtra("EXTRA_POSITION",position);
                    // The ArrayList goes through the Serializable overload of putExtra, so its
                    // items travel with it in the intent.
                    intent.putExtra("EXTRA_LIST",items);
                    intent.putExtra("EXTRA_NAME",galleryName);
                    startActivity(intent);
                }
            });

            animateItem(holder.itemView, position);
        }

        // Only items appearing for the first time are animated.
        private void animateItem(View viewToAnimate, int position) {
            // Scrolling down binds 0 to 5 and animates each one, leaving the marker at 5;
            // scrolling back so position 2 rebinds gives 2 ≤ 5, so it appears without animation.
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
                viewToAnimate.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }


        /**
         * Posted through the activity's runOnUiThread so the visibility change runs on the UI
         * thread, whichever thread the image callback arrives on.
         */
        private void hideProgressBar(final ProgressBar progressBar) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        public PhotoViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view itself; the
            // parent is passed only for layout params.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_gallery_grid_item, viewGroup, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onViewDetachedFromWindow(PhotoViewHolder holder) {
            clearItemAnimation(holder);
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            final ImageView photoImage;
            final View itemView;
            final ProgressBar progressBar;

            PhotoViewHolder(View v) {
                super(v);
                this.itemView = v;
                photoImage = (ImageView) v.findViewById(R.id.imageView);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
        }


    }


    /**
     * Both extras are read only when the name extra is present; an id without a name is ignored
     * and both fields stay null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if(intent!=null){

            if(intent.hasExtra("EXTRA_GALLERY_NAME")){

                galleryName = intent.getStringExtra("EXTRA_GALLERY_NAME");

                galleryId = intent.getStringExtra("EXTRA_GALLERY_ID");

            }

        }

    }


    /**
     * Relies on readIntentExtras having run, since the title comes from galleryName. The home
     * arrow is handled in onOptionsItemSelected.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(galleryName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }


    /**
     * Called from the OkHttp callback thread. The isFinishing check skips posting a new adapter
     * once the screen is closing.
     */
    private void updateAdapter(final PhotoGalleryResponse response) {

        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("PhotoGalleryListActivity","updateRecyclerAdapter: "+response.photoGalleryItemList.size());
                    recyclerView.setAdapter(new PhotoGalleryAdapter(activity,response.photoGalleryItemList));
                }
            });
        }

    }

    /**
     * Hides the refresh button and shows progress before the request is enqueued. enqueue runs the
     * call off the UI thread, so every view change in its callbacks goes through runOnUiThread.
     */
    private void fetchGallery() {
        AppUtils.checkConnection(this, new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {
                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new OkHttpClient().newCall(new Request.Builder()
                    .url("http://www.church.example/android/api.php?action=gallery_view&id="+galleryId)
                    .build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.debug("PhotoGalleryListActivity","onFailure");
                            // Progress is hidden and the refresh button shown, so the user can
                            // retry the same gallery id.
                            hideProgress();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        @Override
                        public void onResponse(Response response) throws IOException {
                            Logger.debug("PhotoGalleryListActivity","onResponse");
                            Gson gson = new Gson();
                            // The body can be read as a string only once; the same string is
                            // logged and then parsed.
                            String json = response.body().string();
                            Logger.debug("PhotoGalleryListActivity","response::"+json);
                            PhotoGalleryResponse photoGalleryResponse = AppUtils.parseAnswer(gson, response, json, PhotoGalleryResponse.class);
                            // A null result from parseAnswer is sent down the failure path with a
                            // null exception, so a bad answer gets the same retry UI as a network
                            // error.
                            if (photoGalleryResponse == null) {
                                onFailure(response.request(), null);
                                return;
                            }
                            // The adapter swap is posted before the progress bar is hidden; both
                            // run later on the UI thread.
                            updateAdapter(photoGalleryResponse);
                            hideProgress();
                        }
                    });
            }

            @Override
            public void onNotConnected() {
                // No request was made and the progress bar was not shown, so only the retry
                // control needs to appear.
                refreshButton.setVisibility(View.VISIBLE);
            }
        });



    }

    private void hideProgress() {
        // Skips the UI post when activity is unset or the screen is already closing.
        if(activity!=null && !activity.isFinishing()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so callbacks started later in onCreate can reach it.
        activity = this;
        setContentView(R.layout.activity_photo_gallery_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Adapter changes never resize the RecyclerView itself, so it can skip relaying itself out
        // when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        refreshButton = (ImageView) findViewById(R.id.refreshButton);
        // Extras must be read before the toolbar is set up and the fetch starts, because both use
        // them.
        readIntentExtras();
        setupToolbar();
        fetchGallery();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchGallery();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is consumed here; any other item gets the superclass's answer.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;

    }
}
