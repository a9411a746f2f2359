/*
 * Shows one ministry page made of an optional title, an image and an HTML description, chosen by a
 * type number passed through the fragment arguments. newInstance stores the type, and onCreateView
 * finds the views. onViewCreated then reads the type back and calls prepareUi, which maps it to
 * resource ids for bindMinistry, so the views exist before any binding runs.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.ui.MainActivity;
import com.brarerex.utils.ImageLoader;
import com.brarerex.utils.Logger;

public class MinistryItemFragment extends Fragment {
   private ImageView imageView;
   private TextView descriptionText;
   private MainActivity activity;
   private TextView titleText;

   /**
    * title is a string resource id, or -1 to hide the title. The description resource is parsed as
    * HTML, so its markup shows as styled text.
    */
   private void bindMinistry(int title, int imageDrawable, int desc) {
      if (title == -1) {
         titleText.setVisibility(View.GONE);
      } else {
         titleText.setText(title);
         titleText.setVisibility(View.VISIBLE);
      }
      // The image is a drawable id, loaded through ImageLoader and fitted to the view.
      ImageLoader.with(activity).load(imageDrawable).fit().into(imageView);
      descriptionText.setText(Html.fromHtml(getResources().getString(desc)));
   }

   public static MinistryItemFragment newInstance(int ministryType) {
      MinistryItemFragment fragment = new MinistryItemFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("EXTRA_MINISTRY_TYPE", ministryType);
      fragment.setArguments(bundle);
      return fragment;
   }

   /**
    * Types 1 to 5 each map to a fixed title, drawable and description, and types 1 and 5 have no
    * title. Any other value only logs and leaves the views as inflated.
    */
   private void prepareUi(int ministryType) {
      switch (ministryType) {
         case 1:
            bindMinistry(-1, R.drawable.brarerex_church, R.string.about_brarerex_temple_desc);
            break;
         case 2:
            bindMinistry(R.string.brarerex_kanthi_title, R.drawable.brarerex_kanthi, R.string.brarerex_kanthi_desc);
            break;
         case 3:
            bindMinistry(R.string.brarerex_festivals, R.drawable.crushades, R.string.brarerex_crusades_desc);
            break;
         case 4:
            bindMinistry(R.string.disciples_in_making, R.drawable.bible_college, R.string.brarerex_bibble_college_desc);
            break;
         case 5:
            bindMinistry(-1, R.drawable.prayer_tower, R.string.brarerex_prayer_tower_desc);
            break;
         default:
            Logger.debug("MinistryItemFragment", "It is not a valid ministry to prepare UI");
            break;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      activity = (MainActivity) getActivity();
      View view = inflater.inflate(R.layout.fragment_ministry_item, container, false);
      titleText = (TextView) view.findViewById(R.id.titleTV);
      imageView = (ImageView) view.findViewById(R.id.imageView);
      descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Marks the fragment as having options-menu items; this class overrides no menu callbacks.
      setHasOptionsMenu(true);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Bundle bundle = getArguments();
      // Arguments are expected to exist, as newInstance sets them; if the key is absent, only a
      // log line is written.
      if (bundle.containsKey("EXTRA_MINISTRY_TYPE")) {
         prepareUi(bundle.getInt("EXTRA_MINISTRY_TYPE"));
      } else {
         Logger.debug("MinistryItemFragment", "It is not a valid ministry to prepare UI");
      }
   }
}
