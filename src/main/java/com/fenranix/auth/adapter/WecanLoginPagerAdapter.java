/*
 * Supplies the two tabs of a pager for account login and registration. The titles are read once
 * from LocaleManager's localized resources in the constructor, and their count sets the page
 * count. getItem then covers position 0 for login and position 1 for register, in the same order
 * as the titles.
 */
package com.fenranix.auth.adapter;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenranix.auth.R;
import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.utils.LocaleManager;

import java.util.ArrayList;

public class WecanLoginPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titles;
    public WecanLoginPagerAdapter(Context context, FragmentManager fragmentManager) {

        super(fragmentManager);
        Resources resources = LocaleManager.getLocalizedResources(context);
        this.titles = new ArrayList<>();
        this.titles.add(resources.getString(R.string.account_login_bar));
        this.titles.add(resources.getString(R.string.account_resigster_bar));
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment, and the case order must match the order in which the
        // titles were added.
        switch (position) {
            case 0 :
                return new AccountLoginFragment();

            case 1 :
                return new AccountRegisterFragment();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }
}
