/*
 * Loads photo galleries from the server into a card list; each card shows a title and thumbnail
 * and opens the gallery's photo list when tapped. onCreateView builds the views and calls
 * loadPhotos, which checks connectivity, shows the spinner and enqueues an OkHttp request. Its
 * callbacks run on a background thread and post view changes through showPhotos, hideProgress and
 * runOnUiThread. A failed request or an unusable answer hides the spinner and brings back the
 * refresh button, which runs loadPhotos again.
 */
package com.brarerex.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.model.PhotoItem;
import com.brarerex.model.PhotosResponse;
import com.brarerex.ui.PhotoGalleryListActivity;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.ImageLoader;
import com.brarerex.utils.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

public class PhotosFragment extends Fragment implements View.OnClickListener {

   private RecyclerView recyclerView;
   private ProgressBar progressBar;
   /**
    * Set in onCreateView; it is the context for the row animations and the target of every
    * runOnUiThread post from the callbacks.
    */
   private AppCompatActivity activity;
   private ImageView refreshButton;

   /**
    * Binds PhotoItem rows to cards from the list given at construction; showPhotos makes a new
    * adapter for each load.
    */
   private class PhotosAdapter extends RecyclerView.Adapter {

      private Context context;
      /**
       * Highest position animated so far, with -1 meaning none. Only positions past it slide in,
       * so after rows 0 to 4 have shown, rebinding 2 does nothing.
       */
      private int lastAnimatedPosition = -1;
      private List<PhotoItem> items;

      public PhotosAdapter(Context context, List<PhotoItem> items) {
         this.context = context;
         this.items = items;
      }

      @Override
      public int getItemCount() {
         return items.size();
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return inflateViewHolder(parent, viewType);
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         bindItem((PhotoViewHolder) holder, position);
      }

      private void animateItem(View view, int position) {
         if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom));
            lastAnimatedPosition = position;
         }
      }

      public class PhotoViewHolder extends RecyclerView.ViewHolder {

         private final View cardView;
         private final TextView titleText;
         private final ImageView thumbView;

         PhotoViewHolder(View itemView) {
             super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            titleText = (TextView) itemView.findViewById(R.id.titleTV);
            thumbView = (ImageView) itemView.findViewById(R.id.imageView);
         }
      }

      public PhotoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_list_item,
               parent, false);
         return new PhotoViewHolder(view);
      }

      /**
       * Stops the card's animation and calls the base class's onViewDetachedFromWindow directly,
       * because this adapter's own override routes back here.
       */
      public void clearAnimation(PhotoViewHolder viewHolder) {
         viewHolder.cardView.clearAnimation();
         super.onViewDetachedFromWindow(viewHolder);
      }

      public void bindItem(final PhotoViewHolder viewHolder, int position) {
         final PhotoItem photo = items.get(position);
         viewHolder.titleText.setText(photo.title);
         // The placeholder shows while loading and stays if loading fails. The image is fitted to
         // the view and cropped to fill it.
         ImageLoader.with(viewHolder.thumbView.getContext()).load(photo.thumb).fit()
               .placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder).centerCrop()
               .into(viewHolder.thumbView);
         viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The gallery's title and id travel as extras, so the opened activity knows which
               // gallery to list.
               Intent intent = new Intent(context, PhotoGalleryListActivity.class);
               intent.putExtra("EXTRA_GALLERY_NAME", photo.title);
               intent.putExtra("EXTRA_GALLERY_ID", photo.id);
               context.startActivity(intent);
            }
         });
         animateItem(viewHolder.cardView, position);
      }

      @Override
      public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
         clearAnimation((PhotoViewHolder) holder);
      }
   }

   private void showPhotos(final PhotosResponse photosResponse) {
      // Skips the post when the activity is null or finishing, since the response can arrive after
      // the screen has gone.
      if (null != activity && !activity.isFinishing()) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               recyclerView.setAdapter(new PhotosAdapter(getContext(), photosResponse.photoItems));
            }
         });
      }
   }

   private void loadPhotos() {
      AppUtils.checkConnection(activity, new AppUtils.ActionCallback() {
         @Override public void onConnected() {
            // The refresh button and spinner change only after connectivity is confirmed; without
            // a connection, the spinner stays hidden and the refresh button is shown.
            refreshButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            new OkHttpClient().newCall(new Request.Builder().url("http://www.parish.example/android/api.php?action=photo_gallery").build())
                  .enqueue(new Callback() {
                     @Override
                     public void onFailure(Request httpRequest, IOException e) {
                        Logger.debug("PhotosFragment", "onFailure");
                        hideProgress();
                        activity.runOnUiThread(new Runnable() {
                           @Override public void run() {
                              refreshButton.setVisibility(View.VISIBLE);
                           }
                        });
                     }

                     @Override public void onResponse(Response httpResponse) throws IOException {
                        Logger.debug("PhotosFragment", "onResponse");
                        Gson gson = new Gson();
                        // string() reads the whole body into memory in one go.
                        String response = httpResponse.body().string();
                        Logger.debug("PhotosFragment", "response::" + response);
                        // Gson maps the body onto PhotosResponse, whose photoItems back the
                        // adapter. An error status, or a body that is no list, goes the failure way.
                        PhotosResponse photosResponse = AppUtils.parseAnswer(gson, httpResponse, response, PhotosResponse.class);
                        // On null the failure path runs directly, so the user sees the same
                        // refresh button as after a network error.
                        if (photosResponse == null) {
                           onFailure(httpResponse.request(), new IOException("Unusable answer: " + httpResponse.code()));
                           return;
                        }
                        // The adapter is posted before the spinner is hidden, and both reach the
                        // UI thread in that order.
                        showPhotos(photosResponse);
                        hideProgress();
                     }
                  });
         }

         @Override public void onNotConnected() {
            refreshButton.setVisibility(View.VISIBLE);
         }
      });
   }

   private void hideProgress() {
      if (null != activity && !activity.isFinishing()) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               progressBar.setVisibility(View.GONE);
            }
         });
      }
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      activity = (AppCompatActivity) getActivity();
      View view = inflater.inflate(R.layout.fragment_photos, container, false);
      recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      refreshButton = (ImageView) view.findViewById(R.id.refreshButton);
      // The fetch starts as soon as the views exist, so each newly created view triggers a fresh
      // request.
      loadPhotos();
      refreshButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            loadPhotos();
         }
      });
      return view;
   }

   /**
    * A click routed to this listener reloads the photos the same way the refresh button does.
    */
   @Override
   public void onClick(View view) {
      loadPhotos();
   }
}
