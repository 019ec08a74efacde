/*
 * Supplies the pager with a new fragment for each tab position and reports totalTabs as the page
 * count.
 */
package net.lantavia.tarahoum;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The profile tabs, in ProfileActivity's tab order: donation history, change password, modify
 * profile.
 */
public class ProfileTabsAdapter extends FragmentPagerAdapter {
    private Context myContext;
    /**
     * getItem builds fragments only for positions 0 to 2 and returns null beyond them, so the
     * count passed in has to stay within 3.
     */
    int totalTabs;

    public ProfileTabsAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
        // position yet, so each fresh instance is kept and reused.
        switch (position) {
            case 0:
                return new DonationHistoryFragment();
            case 1:
                return new ChangePasswordFragment();
            case 2:
                return new ModifyProfileFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
