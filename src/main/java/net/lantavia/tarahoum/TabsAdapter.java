/*
 * Pager adapter that creates a MostNeededProjects fragment for the first tab and a
 * ChoosenForYouProjects fragment for the second.
 */
package net.lantavia.tarahoum;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsAdapter extends FragmentPagerAdapter {
    private Context myContext;
    int totalTabs;

    /**
     * totalTabs is returned unchanged from getCount. Positions above 1 make getItem return null,
     * so callers should pass at most 2.
     */
    public TabsAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }

    // this is for fragment tabs
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. FragmentPagerAdapter calls this only when it has
        // no fragment for that position yet.
        switch (position) {
            case 0:
                return new MostNeededProjects();
            case 1:
                return new ChoosenForYouProjects();

            default:
                return null;
        }
    }

    // this counts total number of tabs
    @Override
    public int getCount() {
        return totalTabs;
    }
}
