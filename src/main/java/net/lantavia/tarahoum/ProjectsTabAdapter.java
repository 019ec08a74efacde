/*
 * Supplies one FirstFragment per projects tab, built from the category id at the same index in the
 * given list, with the page count fixed when the adapter is built.
 */
package net.lantavia.tarahoum;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ProjectsTabAdapter extends FragmentPagerAdapter {

    int totalTabs;
    private Context myContext;
    ArrayList<Integer> projectsTypeID;
    public ProjectsTabAdapter(Context context, FragmentManager fm, int totalTabs, ArrayList<Integer> projectsTypeID) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // in getItem.
        this.projectsTypeID = projectsTypeID;
    }

    @Override
    public Fragment getItem(int i) {

        // Position i must be a valid index into projectsTypeID; a count above the list size makes
        // get(i) throw IndexOutOfBoundsException.
        return new FirstFragment(projectsTypeID.get(i));
    }
    @Override
    public int getCount() {
        return totalTabs;
    }
}
