/*
 * Shows one contact card's details: a header with the person's photo, name, job title and
 * employer, above tabs paged by a ViewPager. The card arrives as a parcelable intent extra.
 * BaseActivity.onCreate calls the setup hooks in a fixed order, so views are found first, then the
 * card and pager adapter are built, then both are bound to the views.
 */
package com.dravemex.exhibitor.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.ContactBookPagerAdapter;
import com.dravemex.exhibitor.model.ContactCardModel;
import com.dravemex.exhibitor.util.GlideUtil;

public class ContactBookDetailActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleTextView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ContactBookPagerAdapter mViewPagerAdapter;
    private ImageView visitorImageView;
    private TextView visitorNameTextView;
    private TextView jobTitleTextView;
    private TextView employerNameTextView;


    private ContactCardModel mContactCard;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_contact_book_detail;
    }

    @Override
    protected void initViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.titleTextView = findViewById(R.id.toolbar_title);
        this.tabLayout = findViewById(R.id.visitor_tabs);
        this.viewPager = findViewById(R.id.viewpager);
        this.visitorImageView = findViewById(R.id.visitor_image);
        this.visitorNameTextView = findViewById(R.id.visitor_name_text);
        this.jobTitleTextView = findViewById(R.id.job_title_text);
        this.employerNameTextView = findViewById(R.id.current_employer_text);
    }

    @Override
    protected void initValues() {
        // The launching intent must carry a ContactCardModel parcelable under the key
        // contact_card; this runs after initViews, so the toolbar below already exists.
        this.mContactCard = getIntent().getExtras().getParcelable("contact_card");
        // The toolbar's own title is blanked because the name is shown in the separate
        // toolbar_title view instead.
        this.toolbar.setTitle("");
        this.titleTextView.setText(mContactCard.getFirstName() + " " + mContactCard.getLastName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // One tab per string in contact_book_tabs_titles, and the adapter is also given the card
        // id.
        mViewPagerAdapter = new ContactBookPagerAdapter(getSupportFragmentManager(), getResources()
                .getStringArray(R.array.contact_book_tabs_titles), mContactCard.getId());
    }

    @Override
    protected void initValuesInViews() {
        // Runs after initValues has built the adapter; setupWithViewPager then creates the tabs
        // from the adapter's page titles and keeps the tab selection and the swiped page in step.
        this.viewPager.setAdapter(mViewPagerAdapter);
        this.tabLayout.setupWithViewPager(viewPager);
        this.addText(mContactCard.getFirstName() + " " + mContactCard.getLastName(), this.visitorNameTextView);
        this.addText(mContactCard.getDesignation(), this.jobTitleTextView);
        this.addText(mContactCard.getOrganizationName(), this.employerNameTextView);
        GlideUtil.loadImage(Glide.with(this), mContactCard.getImage(), this.visitorImageView);
    }

    @Override
    protected void setListenersOnViews() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The toolbar's up arrow behaves like the back button; returning true reports the navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Hides the view for null or empty text so a missing field leaves no blank row; for example, a
     * card with no designation hides the job title line entirely.
     */
    private void addText(String text, TextView view) {
        if (text == null || text.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

}
