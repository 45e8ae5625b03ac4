/*
 * Feeds a ViewPager from a caller-supplied list of fragments, held by reference, so the page count
 * follows that list's size and a null list gives zero pages.
 */
package com.pelvenor.sp.ui.homescreen.services.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private List fragments;

    public PagerAdapter(FragmentManager fm, List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment)fragments.get(position);
    }

    @Override
    public int getCount() {
        if (fragments == null){
            return 0;
        }
        return fragments.size();
    }
}
