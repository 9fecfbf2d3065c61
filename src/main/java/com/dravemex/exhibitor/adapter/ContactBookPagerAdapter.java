/*
 * Supplies a view pager with one fragment per position: the basic-detail fragment for position 0
 * and the more-info fragment for any other position, both built for the id given at construction.
 */
package com.dravemex.exhibitor.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dravemex.exhibitor.fragment.ContactBookBasicDetailFragment;
import com.dravemex.exhibitor.fragment.ContactBookMoreInfoFragment;

/**
 * The two pages of a contact: basic details (page 0) and more info (page 1), both for the same
 * contact id.
 */
public class ContactBookPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTitles;
    private long mId;

    public ContactBookPagerAdapter(FragmentManager fm, String[] titles, long id) {
        super(fm);
        mTitles = titles;
        mId = id;
    }

    @Override
    public Fragment getItem(int position) {
        // The page count comes from the titles array, while every position other than 0 gets a
        // more-info fragment.
        if (position == 0) {
            return ContactBookBasicDetailFragment.newInstance(mId);
        }
        return ContactBookMoreInfoFragment.newInstance(mId);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
