/*
 * Hosts the contact card setup screen: a ContactCardFragment fills fragment_container under a
 * fixed toolbar title, and leaving the screen returns to MainActivity.
 */
package com.dravemex.exhibitor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.fragment.ContactCardFragment;
import com.dravemex.exhibitor.fragment.ProfileFragment;

public class ContactCardActivity extends BaseActivity implements ProfileFragment.ToolbarTitleListener {

    private TextView toolbarTitle;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_contact_card;
    }

    @Override
    protected void initViews() {
        this.toolbarTitle = findViewById(R.id.toolbar_title);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initValuesInViews() {
        this.toolbarTitle.setText(getString(R.string.setup_contact_card_string));
    }

    @Override
    protected void setListenersOnViews() {
        // ContactCardFragment is not an EventsFragment, so BaseActivity adds this transaction to
        // the back stack.
        replaceFragmentOnContainer(ContactCardFragment.newInstance(), R.id.fragment_container);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onToolbarTitleUpdated(String title) {
        // The passed title is not used; the toolbar always shows the setup text.
        this.toolbarTitle.setText(getString(R.string.setup_contact_card_string));
    }

    /**
     * Does not call super, so back never pops the fragment stack; it opens MainActivity and closes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
