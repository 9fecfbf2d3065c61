/*
 * Hosts ProfileFragment for the "user" parcelable passed in the intent and shows a toolbar title
 * that the fragment supplies. The fragment reports its title through onToolbarTitleUpdated, which
 * writes it into the TextView found in initViews.
 */
package com.dravemex.exhibitor.activity;

import android.view.View;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.fragment.ProfileFragment;

public class ToolbarTitleActivity extends BaseActivity implements ProfileFragment.ToolbarTitleListener{
    private TextView toolbarTitle;
    @Override
    protected int setActivityLayout() {
        return R.layout.activity_profile;
    }

    /***
     * Initialize Views
     */
    @Override
    protected void initViews() {
        toolbarTitle=findViewById(R.id.toolbar_title);
    }

    @Override
    protected void initValues() {

    }

    /***
     * Set Values to Views
     */
    @Override
    protected void initValuesInViews() {
        // getExtras() must be non-null and carry a "user" parcelable; the fragment is created with
        // the flag true.
        replaceFragmentOnContainer(ProfileFragment.newInstance(getIntent().getExtras().getParcelable("user"),true), R.id.fragment_container);
    }

    @Override
    protected void setListenersOnViews() {

    }

    @Override
    public void onClick(View v) {

    }

    /***
     * Listen from ProfileFragment that set toolbar title
     * @param title
     */
    @Override
    public void onToolbarTitleUpdated(String title) {
        toolbarTitle.setText(title);
    }
}
