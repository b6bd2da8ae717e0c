package com.evtevia.wourld.ui;

import androidx.fragment.app.Fragment;

/** A screen opened over the main screen: back pops it off the back stack. */
public class BaseFragment extends Fragment {

    public void onBackPressed() {
        navigateBack();
    }

    public void navigateBack() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
