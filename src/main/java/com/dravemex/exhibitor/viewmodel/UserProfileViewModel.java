package com.dravemex.exhibitor.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.dravemex.exhibitor.model.UserModel;

/**
 * Holds the user being edited, shared by the profile fragments of one activity.
 */
public class UserProfileViewModel extends ViewModel {

    private UserModel mUser;

    public UserModel getUser() {
        return mUser;
    }

    public void setUser(UserModel user) {
        mUser = user;
    }
}
