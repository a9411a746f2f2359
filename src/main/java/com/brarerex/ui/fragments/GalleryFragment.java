/*
 * Shows two gallery pages, photos and videos, in a ViewPager driven by the tab bar that the host
 * MainActivity owns. onCreateView inflates the layout and hands it to setupViewPager, which clears
 * the shared TabLayout, makes it visible and ties it to the pager. onDestroyView drops the tab bar
 * and activity references.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarerex.R;
import com.brarerex.ui.MainActivity;

public class GalleryFragment extends Fragment {
  private TabLayout tabLayout;
  private MainActivity activity;

  /**
   * Fixed at two pages; a position past 1 yields a null fragment and an empty title.
   */
  private class GalleryPagerAdapter extends FragmentPagerAdapter {

    public GalleryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      switch (position) {
        case 0:
          fragment = new PhotosFragment();
          break;
        case 1:
          fragment = new VideosFragment();
          break;
      }
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      String title = "";
      switch (position) {
        case 0:
          // Titles come from string resources through the enclosing fragment's context.
          title = GalleryFragment.this.getContext().getString(R.string.brarerex_photos);
          break;
        case 1:
          title = GalleryFragment.this.getContext().getString(R.string.brarerex_videos);
          break;
      }
      return title;
    }
  }

  private void setupViewPager(View view) {
    // Pages are managed by the child fragment manager, so they belong to this fragment and not to
    // the host.
    GalleryPagerAdapter adapter = new GalleryPagerAdapter(getChildFragmentManager());
    final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager1);
    tabLayout = activity.getTabLayout();
    // Tabs left by another screen are removed before setupWithViewPager builds this pager's tabs
    // from the adapter's titles.
    tabLayout.removeAllTabs();
    tabLayout.setVisibility(View.VISIBLE);
    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    // Selecting a tab moves the pager to the tab's index; the tabs were built from this adapter,
    // so index and page line up.
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
      }

      @Override public void onTabUnselected(TabLayout.Tab tab) {}

      @Override public void onTabReselected(TabLayout.Tab tab) {}
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_gallery, container, false);
    // Set again here: onDestroyView clears it, and a view made again from the back stack
    // comes without onCreate.
    activity = (MainActivity) getActivity();
    setupViewPager(view);
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (MainActivity) getActivity();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Needs the activity field, which onCreateView has just set.
    activity.setAppBarExpanded(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    tabLayout = null;
    activity = null;
  }
}
