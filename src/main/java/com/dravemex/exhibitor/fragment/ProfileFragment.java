/*
 * Walks the user through a two-step profile edit, a basic-details step and then an organization
 * step, shown one at a time in profile_fragment_container. fragmentCount tracks the step, and
 * changeFragment swaps the child fragment, the toolbar title and the next button label. Before
 * moving on, checkUpdate asks the current child to store its part of the user. On the last step,
 * updateUser sends the whole user to the server. The user is kept in a UserProfileViewModel scoped
 * to the host activity, and after a successful update the name, organization and photo are cached
 * and a dialog leads to the next screen.
 */
package com.dravemex.exhibitor.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.ContactCardActivity;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.UserModel;
import com.dravemex.exhibitor.util.SharedPreferenceManager;
import com.dravemex.exhibitor.viewmodel.UserProfileViewModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment {

    private Button nextButton;
    private Button backButton;
    private UserProfileViewModel userViewModel;
    /**
     * Current step, 1 or 2; onClick keeps it in that range.
     */
    private int fragmentCount = 1;
    /**
     * Picks the screen opened after a successful update: ContactCardActivity when true,
     * MainActivity otherwise.
     */
    private boolean isContactCard;
    private ToolbarTitleListener mToolbarTitleListener;

    public ProfileFragment() {}

    /**
     * The user travels as a Parcelable under "user" and the flag under contact_card_check;
     * initValues reads both back.
     */
    public static ProfileFragment newInstance(UserModel user, boolean check) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("contact_card_check",check);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarTitleListener) {
            mToolbarTitleListener = (ToolbarTitleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ToolbarTitleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mToolbarTitleListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    protected void initViews(View view) {
        nextButton = view.findViewById(R.id.next_button);
        backButton = view.findViewById(R.id.back_button);
    }

    @Override
    protected void initValues() {
        // ViewModelProviders.of(getActivity()) returns the same instance to any fragment that asks
        // through the same activity, so the edited user survives the step changes.
        userViewModel = ViewModelProviders.of(getActivity()).get(UserProfileViewModel.class);
        userViewModel.setUser(getArguments().getParcelable("user"));
        isContactCard = getArguments().getBoolean("contact_card_check");
    }

    @Override
    protected void initValuesInViews() {
        // Shows step 1 first; this needs onAttach to have set the toolbar listener, which
        // changeFragment calls.
        changeFragment(fragmentCount);
    }

    @Override
    protected void setListenersOnViews() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // Steps back only from above step 1, then hides the back button once step 1 is
                // reached.
                if(fragmentCount > 1)
                    changeFragment(--fragmentCount);
                if(fragmentCount == 1)
                    backButton.setVisibility(View.GONE);
                break;
            case R.id.next_button:
                // Nothing happens unless the current child accepts its input. On step 1 it
                // advances and shows the back button; on step 2 it submits.
                if (checkUpdate()) {
                    if (fragmentCount < 2) {
                        changeFragment(++fragmentCount);
                        if(fragmentCount > 1)
                            backButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (fragmentCount == 2) {
                        updateUser();
                    }
                }
                break;
        }
    }

    private boolean checkUpdate() {
        // Only a BaseProfileFragment in the container can approve; any other fragment, or none,
        // returns false and blocks the next button.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.profile_fragment_container);
        if (fragment instanceof BaseProfileFragment) {
            return ((BaseProfileFragment) fragment).updateUserPart();
        }
        return false;
    }

    /**
     * Numbers other than 1 and 2 leave the screen unchanged.
     */
    private void changeFragment(int fragmentNumber) {
        switch (fragmentNumber) {
            case 1:
                replaceFragmentOnContainer(BasicDetailFragment.newInstance(), R.id.profile_fragment_container);
                mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.basic_details_strings));
                nextButton.setText(getString(R.string.next_button_string));
                break;
            case 2:
                replaceFragmentOnContainer(OrganizationDetailsFragment.newInstance(), R.id.profile_fragment_container);
                mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.organization_details_string));
                nextButton.setText(getString(R.string.update_string));
                break;
        }
    }

    private void updateUser() {
        loadingStarted();

        CallbacksManager.CancelableCallback<ResponseModel<UserModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<UserModel>>(null) {

            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();
                UserModel user = ((ResponseModel<UserModel>) response.body()).getData();
                // The cached name is the first and last name joined by one space.
                SharedPreferenceManager.saveToPreference(getActivity(),"user_name",user.getFirstName() + " " + user.getLastName());
                SharedPreferenceManager.saveToPreference(getActivity(),"user_organization_name",user.getOrganizationName());
                SharedPreferenceManager.saveToPreference(getActivity(),"user_photo",user.getProfilePicture());
                if(isContactCard)
                    dialogWithIntent(getString(R.string.profile_update_message), new Intent(getActivity(), ContactCardActivity.class));
                else
                {
                    dialogWithIntent(getString(R.string.profile_update_message), new Intent(getActivity(), MainActivity.class));
                }
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();
                // Failures are shown in a dialog, and the user stays on the organization step.
                showApiErrorInDialog(response, error);
            }
        };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> map = null;

        try {
            // Serializes the user with Gson and reads it back as a Map of strings, giving one
            // request field per serialized property. Numbers keep their JSON text: id 7 is "7".
            JSONObject jsonObject = new JSONObject(new Gson().toJson(userViewModel.getUser()));
            map = new HashMap<>(new Gson().fromJson(jsonObject.toString(), new TypeToken<Map<String, String>>() {}.getType()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user id from the view model picks the record, and the map carries the field values.
        Call<ResponseModel<UserModel>> call = apiService.updateUser(getSessionToken(),userViewModel.getUser().getId(),map);
        call.enqueue(callback);
    }

    /**
     * Implemented by the host activity. Fragments call it to set the toolbar title, and onAttach
     * rejects any host without it.
     */
    public interface ToolbarTitleListener {
        void onToolbarTitleUpdated(String ToolbarTitle);
    }
}
