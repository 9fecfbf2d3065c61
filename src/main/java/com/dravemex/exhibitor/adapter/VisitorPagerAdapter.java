/*
 * Supplies the pages of a visitor list pager: one list fragment per title, each built from its
 * page index and the same event id, title, status and time.
 */
package com.dravemex.exhibitor.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.dravemex.exhibitor.fragment.VisitorListFragment;

public class VisitorPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTitles;
    private long eventId;
    private String eventTitle, eventStatus, eventTime;

    public VisitorPagerAdapter(FragmentManager fm, String[] titles, long eventId, String eventTitle, String eventStatus, String eventTime) {
        super(fm);
        mTitles = titles;
        this.eventId = eventId;
        this.eventTitle = eventTitle;
        this.eventStatus = eventStatus;
        this.eventTime = eventTime;
        Log.e("VisitorPagerAdapter", "VisitorPagerAdapter attached");
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("VisitorPagerAdapter", "getItem: called at position: " + position);
        // Builds a new fragment each time the pager asks for one; every page gets the same event
        // data and differs only by its position.
        return VisitorListFragment.newInstance(position, eventId, eventTitle, eventStatus, eventTime);
    }

    @Override
    public int getCount() {
        // The titles array fixes both the number of pages and each page's label, so its length
        // must match what the fragments expect.
        return mTitles.length;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
