package com.fenranix.auth.fragment;

import androidx.fragment.app.Fragment;

import com.fenranix.auth.utils.CustomAlertDialog;

/**
 * Base of the account tabs: errors are shown in a CustomAlertDialog over the hosting screen.
 */
public class BaseFragment extends Fragment {

    /**
     * @param style 1 = server/API error, 2 = input validation, 3 = completion
     */
    public void showErrorMessage(String msg, int style) {
        // Nothing is shown when the fragment has no activity or the activity is finishing; the
        // message is dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The size is fixed in dp, whatever the style.
            new CustomAlertDialog.Builder(getActivity())
                    .setCustomAlertDialogStyle(style)
                    .setWidthInDp(320)
                    .setHeightInDp(207)
                    .setMessage(msg)
                    .build()
                    .show();
        }
    }
}
