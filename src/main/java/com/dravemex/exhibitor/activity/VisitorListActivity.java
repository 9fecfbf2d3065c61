/*
 * Hosts an event's screen with a bottom navigation bar that switches between two containers:
 * attendee tabs backed by a VisitorPagerAdapter, and a resources list shown as a
 * ResourcesFragment. A third navigation item opens QR scanning once camera permission is granted.
 * The event id, title, status and time come from the launching intent and are passed to the pager
 * adapter and to the settings and scanning screens. The selected tab index is written to shared
 * preferences as a string under "activeTabIndex" at start-up and whenever a tab is selected.
 * Fragments report back through the settings-visibility and toolbar-title listener interfaces.
 */
package com.dravemex.exhibitor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.VisitorPagerAdapter;
import com.dravemex.exhibitor.fragment.EventsFragment;
import com.dravemex.exhibitor.fragment.ProfileFragment;
import com.dravemex.exhibitor.fragment.ResourcesFragment;
import com.dravemex.exhibitor.fragment.VisitorListFragment;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

public class VisitorListActivity extends BaseActivity implements VisitorListFragment.CheckSettingVisibilityListener,
        ProfileFragment.ToolbarTitleListener {

    private VisitorPagerAdapter mViewPagerAdapter;
    private TabLayout tabLayout;
    private long eventId;
    private String eventTitle;
    private Toolbar toolbar;
    private TextView titleTextView;
    private ViewPager viewPager;
    private ImageView toolbarImage;
    private String eventStatus;
    private String eventTime;
    BottomNavigationView navView;
    ConstraintLayout vis;
    ConstraintLayout res;
    TabLayout restab;
    /**
     * Set from the intent. When true, the screen opens on the second attendee tab instead of the
     * first.
     */
    private boolean fromScanCaptureActivity=false;
    @Override

    protected int setActivityLayout() {
        return R.layout.activity_visitor_list;
    }

    @Override
    protected void initViews() {

        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        tabLayout = findViewById(R.id.profile_tabs);
        viewPager = findViewById(R.id.viewpager);
        toolbarImage = findViewById(R.id.toolbar_icon);
        navView = findViewById(R.id.evet_bottom_nav);
        // The navigation listener is attached here, so it must already be initialised as a field
        // when initViews runs.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        restab=findViewById(R.id.resource_tabs);
        vis = findViewById(R.id.vis_fragment_container);
        res = findViewById(R.id.res_fragment_container);
    }

    @Override
    protected void initValues() {

        eventId = getIntent().getExtras().getLong("event_id");
        Log.e("initValues: ","initValues: "+eventId);
        eventTitle = getIntent().getExtras().getString("event_title");
        eventStatus = getIntent().getExtras().getString("event_status");
        eventTime = getIntent().getExtras().getString("event_time");
        // getBoolean returns false when the extra is absent, so a normal launch opens on the first
        // tab.
        fromScanCaptureActivity=getIntent().getExtras().getBoolean("fromScanCaptureActivity");

        // The adapter is built here but attached to viewPager in initValuesInViews, so initValues
        // has to run first.
        mViewPagerAdapter = new VisitorPagerAdapter(getSupportFragmentManager()
                , getResources().getStringArray(R.array.visitor_tabs_titles)
                , eventId
                , eventTitle
                , eventStatus
                , eventTime
        );

        toolbar.setTitle("");
        titleTextView.setText(eventTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Attendee tabs are shown and resources hidden at start-up, matching the behaviour of the
        // attendees navigation item.
        res.setVisibility(View.GONE);
        vis.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initValuesInViews() {


        // The stored index is reset to "0" before the adapter is attached, then overwritten with
        // "1" when the screen was opened from scan capture.
        SharedPreferenceManager.saveToPreference(this, "activeTabIndex", "0");
        viewPager.setAdapter(mViewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        if (fromScanCaptureActivity) {
            SharedPreferenceManager.saveToPreference(this, "activeTabIndex", "1");
            viewPager.setCurrentItem(1);
            // getTabAt(1) assumes the tab title array has at least two entries; with fewer it
            // returns null and select() throws.
            tabLayout.getTabAt(1).select();
        }




    }

    @Override
    protected void setListenersOnViews() {

        toolbarImage.setOnClickListener(this);


        // Calling super keeps the tap-to-page switching of ViewPagerOnTabSelectedListener, and the
        // override adds saving the tab position as a string, e.g. "2" for the third tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                SharedPreferenceManager
                        .saveToPreference(getApplicationContext()
                                , "activeTabIndex"
                                , String.valueOf(tab.getPosition()));
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Opens the exhibitor settings for this event. Fragments control whether this icon is
            // visible through onChangeSettingVisibility.
            case R.id.toolbar_icon:
                Intent intentDynamicFields = new Intent(this, ExhibitorSettingActivity.class);
                intentDynamicFields.putExtra("event_id", eventId);
                intentDynamicFields.putExtra("event_title", eventTitle);
                startActivity(intentDynamicFields);
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }

    @Override
    public void onChangeSettingVisibility(int visibility) {

        // visibility is a View constant such as View.VISIBLE or View.GONE, passed in by a
        // fragment.
        toolbarImage.setVisibility(visibility);
    }

    @Override
    public void onToolbarTitleUpdated(String title) {
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the item as selected in the bottom bar. The scan case falls
            // through to false, so the bar stays on the current item while the scanner opens.
            switch (item.getItemId()) {
                case R.id.navigation_attendees: {

                    ConstraintLayout vis = findViewById(R.id.vis_fragment_container);
                    ConstraintLayout res = findViewById(R.id.res_fragment_container);
                    res.setVisibility(View.GONE);
                    vis.setVisibility(View.VISIBLE);
                    // Re-runs the view lookups, reassigning the fields and re-registering this
                    // navigation listener.
                    initViews();
                    return true;
                }

                case R.id.navigation_resources: {

                    // The single "Resources" tab is added only if the strip is empty, so selecting
                    // this item repeatedly does not duplicate it.
                    if(restab.getTabCount()<1)
                    {
                        restab.addTab(restab.newTab().setText("Resources"));
                    }
                    ConstraintLayout vis = findViewById(R.id.vis_fragment_container);
                    ConstraintLayout res = findViewById(R.id.res_fragment_container);
                    vis.setVisibility(View.GONE);
                    res.setVisibility(View.VISIBLE);
                    // Each selection creates a new ResourcesFragment for the event and replaces
                    // whatever is in the resources list container.
                    replaceFragmentOnContainer(ResourcesFragment.newInstance(eventId), R.id.reslist_fragment_container);
                    return true;
                }
                case R.id.navigation_scanqr: {
                    // Without camera permission this tap only requests it, with request code 10,
                    // and does not open the scanner. Scanning starts only when permission is
                    // already granted.
                    if (ActivityCompat.checkSelfPermission(VisitorListActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VisitorListActivity.this
                                , new String[]{Manifest.permission.CAMERA}
                                , 10);
                    } else {
                        scanQRCode();
                    }

                    break;

                }

            }

            return false;
        }
    };

    private void scanQRCode() {
        Intent intent = new Intent(this, QRScanningActivity.class);
        intent.putExtra("event_id",eventId);
        intent.putExtra("event_title",eventTitle);
        startActivity(intent);

    }


    @Override
    protected void replaceFragmentOnContainer(Fragment fragment, int layoutId) {
        // For an EventsFragment the whole back stack is popped first. Neither branch adds the
        // replacement to the back stack.
        if (fragment instanceof EventsFragment) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().replace(layoutId, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(layoutId, fragment).commit();
        }

    }


}
