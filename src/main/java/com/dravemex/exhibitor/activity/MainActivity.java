/*
 * Hosts the signed-in screens: a toolbar, a navigation drawer whose header shows the user's name,
 * email and photo, and a fragment container. initValues sets up the toolbar and silently refreshes
 * the current user, and initValuesInViews shows EventsFragment and fills the header from shared
 * preferences written at login. Each drawer item swaps the fragment and toolbar title, while the
 * profile item and the header both fetch the user first and then show ProfileFragment. Logout asks
 * the server to end the session but clears the stored token and returns to LoginActivity whether
 * that call succeeds or fails.
 */
package com.dravemex.exhibitor.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.fragment.ChangePasswordFragment;
import com.dravemex.exhibitor.fragment.ContactBookFragment;
import com.dravemex.exhibitor.fragment.ContactCardFragment;
import com.dravemex.exhibitor.fragment.EventsFragment;
import com.dravemex.exhibitor.fragment.ProfileFragment;
import com.dravemex.exhibitor.fragment.SubUserFragment;
import com.dravemex.exhibitor.fragment.TagsListFragment;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.UserModel;
import com.dravemex.exhibitor.util.GlideUtil;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implementing ProfileFragment.ToolbarTitleListener lets the toolbar title be set from outside the
 * drawer handler; the profile branches here set no title themselves.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, ProfileFragment.ToolbarTitleListener {


    private NavigationView navigationView;
    private DrawerLayout drawer;
    private TextView titleTextView, userNameTextView, userEmailTextView;
    private Toolbar toolbar;
    private ImageView userImageView;
    private ConstraintLayout headerViewLayout;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        titleTextView = findViewById(R.id.toolbar_title);
        // The header is a separate view from the drawer menu, so its children are looked up on the
        // header view at index 0 rather than on the activity.
        View headerView = navigationView.getHeaderView(0);
        userNameTextView = headerView.findViewById(R.id.user_name_text);
        userEmailTextView = headerView.findViewById(R.id.user_email_text);
        userImageView = headerView.findViewById(R.id.image);
        headerViewLayout = headerView.findViewById(R.id.header_view_container);
    }

    @Override
    protected void initValues() {
        // The toolbar's built-in title is blanked because titleTextView displays the title
        // instead.
        toolbar.setTitle("");
        titleTextView.setText(getString(R.string.events_string));
        setSupportActionBar(toolbar);
        // Passing false makes this a background refresh: no loading indicator, no error dialog and
        // no fragment change, only updated preferences and header fields.
        getCurrentUser(false);
        checkAndroidAppVersion();

    }

    @Override
    protected void initValuesInViews() {
        replaceFragmentOnContainer(EventsFragment.newInstance(), R.id.fragment_container);
        // Position 0 is checked to go with the EventsFragment shown above, so this relies on the
        // menu's order.
        navigationView.getMenu().getItem(0).setChecked(true);
        userNameTextView.setText(SharedPreferenceManager.readFromPreference(this, "user_name", ""));
        userEmailTextView.setText(SharedPreferenceManager.readFromPreference(this, "email", ""));
        GlideUtil.loadImage(Glide.with(this), SharedPreferenceManager.readFromPreference(MainActivity.this, "user_photo", ""), userImageView);

        // Users flagged as sub-users at login do not get the sub-user screen in the drawer.
        if (SharedPreferenceManager.readBooleanFromPreference(this, "is_sub_user")) {
            navigationView.getMenu().findItem(R.id.nav_sub_user).setVisible(false);
        }
    }

    @Override
    protected void setListenersOnViews() {
        // The toggle ties the toolbar's drawer icon to the drawer; syncState matches the icon to
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        headerViewLayout.setOnClickListener(this);

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Any drawer movement hides the soft keyboard, so an input field in the current
                // fragment does not keep it open over the drawer.
                hideSoftKeyboard(MainActivity.this);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_events) {
            titleTextView.setText(getText(R.string.events_string));
            replaceFragmentOnContainer(EventsFragment.newInstance(), R.id.fragment_container);
        } else if (id == R.id.nav_contacts) {
            titleTextView.setText(getText(R.string.contacts_string));
            replaceFragmentOnContainer(ContactBookFragment.newInstance(), R.id.fragment_container);
        } else if (id == R.id.nav_tags) {
            titleTextView.setText(getText(R.string.tags_string));
            replaceFragmentOnContainer(TagsListFragment.newInstance(), R.id.fragment_container);
        } else if (id == R.id.nav_my_profile) {
            // ProfileFragment is shown only after the user request succeeds, with the freshly
            // fetched UserModel.
            getCurrentUser(true);
        } else if (id == R.id.nav_sub_user) {
            titleTextView.setText(getText(R.string.sub_users_string));
            replaceFragmentOnContainer(SubUserFragment.newInstance(), R.id.fragment_container);
        } else if (id == R.id.nav_contact_card) {
            titleTextView.setText(getText(R.string.contact_card_string));
            replaceFragmentOnContainer(ContactCardFragment.newInstance(), R.id.fragment_container);
        } else if (id == R.id.nav_change_password) {
            titleTextView.setText(getText(R.string.change_password_string));
            replaceFragmentOnContainer(ChangePasswordFragment.newInstance(), R.id.fragment_container);
        } else if (id == R.id.nav_logout) {
            logout();
        }

        // Every selection closes the drawer, logout included; returning true marks the item as
        // selected.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_view_container:
                drawer.closeDrawer(Gravity.START);
                // Highlights the menu entry at position 3 by index, so this depends on menu order;
                // the header click then behaves like the profile item.
                navigationView.getMenu().getItem(3).setChecked(true);
                getCurrentUser(true);
                break;

        }
    }

    private void logout() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel> callback =
                mCallbacksManager.new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {
                        loadingFinished();
                        // Clearing the token makes LoginActivity's startup check show the login
                        // form instead of forwarding back here.
                        SharedPreferenceManager.saveToPreference(MainActivity.this, "session_token", "");
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        // The failure branch performs the same local logout, so a network or
                        // server error does not keep the user signed in on this device.
                        SharedPreferenceManager.saveToPreference(MainActivity.this, "session_token", "");
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                };

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);

        Call<ResponseModel> call = apiService.logout(getSessionToken());
        call.enqueue(callback);
    }

    /**
     * myProfileCheck chooses between a silent header refresh (false) and an explicit profile open
     * (true) that shows loading, reports errors and replaces the fragment with ProfileFragment.
     */
    private void getCurrentUser(final boolean myProfileCheck) {
        if (myProfileCheck)
            loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<UserModel>> callback =
                mCallbacksManager.new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {
                        loadingFinished();
                        ResponseModel<UserModel> userResponse = (ResponseModel<UserModel>) response.body();
                        UserModel user = userResponse.getData();
                        // Name, organization and photo are cached again so the header filled from
                        // preferences in initValuesInViews shows current values next time.
                        SharedPreferenceManager.saveToPreference(MainActivity.this, "user_name", user.getFirstName() + " " + user.getLastName());
                        SharedPreferenceManager.saveToPreference(MainActivity.this, "user_organization_name", user.getOrganizationName());
                        SharedPreferenceManager.saveToPreference(MainActivity.this, "user_photo", user.getProfilePicture());

                        userNameTextView.setText(user.getFirstName() + " " + user.getLastName());
                        userEmailTextView.setText(user.getEmail());
                        GlideUtil.loadImage(Glide.with(MainActivity.this), user.getProfilePicture(), userImageView);
                        // With false the current fragment stays, so a background refresh never
                        // navigates away from the screen being shown.
                        if (myProfileCheck)
                            replaceFragmentOnContainer(ProfileFragment.newInstance(userResponse.getData(), false), R.id.fragment_container);
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        // Errors from the background refresh are dropped silently; only an
                        // explicit profile open shows a dialog.
                        if (myProfileCheck)
                            showApiErrorInDialog(response, error);
                    }
                };

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);

        Call<ResponseModel<UserModel>> call = apiService.getCurrentUser(getSessionToken());
        call.enqueue(callback);
    }


    @Override
    public void onToolbarTitleUpdated(String title) {
        // Replaces whatever title the drawer handler last set, which is how the profile screen
        // gets its title.
        titleTextView.setText(title);
    }
}
