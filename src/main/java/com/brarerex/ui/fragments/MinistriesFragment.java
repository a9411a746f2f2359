/*
 * Pages through six ministry sections in a ViewPager linked to the TabLayout that MainActivity
 * owns. onCreateView takes the activity's tab layout, shows it and makes a tab selection move the
 * pager. onViewCreated then builds the pager adapter on the child fragment manager and binds tabs
 * to pages. Position 0 shows TelevisionFragment, and every other position a MinistryItemFragment
 * made with that row's index.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarerex.R;
import com.brarerex.ui.MainActivity;

public class MinistriesFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainActivity activity;
    /**
     * Row i holds the index passed to MinistryItemFragment and the tab title resource; the number
     * of rows sets the page count.
     */
    private int[][] tabData = {
            {0, R.string.ministry_brarerex_swaram},
            {1, R.string.ministry_about_brarerex_temple},
            {2, R.string.ministry_brarerex_kanthi},
            {3, R.string.ministry_brarerex_crusades},
            {4, R.string.ministry_brarerex_bibble_college},
            {5, R.string.ministry_brarerex_prayer_tower}
    };

    /**
     * Must run after activity is set, which onCreateView does for each new view.
     */
    private void setupViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = activity.getTabLayout();
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position and page position are the same number, so tapping a tab selects the
                // matching page.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_ministries, container, false);
        // Set again here: onDestroyView clears it, and a view made again from the back stack
        // comes without onCreate.
        activity = (MainActivity) getActivity();
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager makes the pages belong to this fragment.
        MinistriesPagerAdapter pagerAdapter = new MinistriesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Fills the tabs from getPageTitle and keeps tabs and pages in sync; this relies on
        // setupViews having set tabLayout first.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the activity and its tab layout when the view goes away;
        // onCreateView sets both again.
        tabLayout = null;
        activity = null;
    }

    private class MinistriesPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public MinistriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment fragment;
            if (position == 0)
                fragment = new TelevisionFragment();
            else
                fragment = MinistryItemFragment.newInstance(tabData[position][0]);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabData.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the title resource in column 1 of the row.
            return getContext().getString(tabData[position][1]);
        }
    }

}
