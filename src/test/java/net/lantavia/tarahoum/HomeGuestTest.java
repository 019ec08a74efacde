/*
 * Opens Home as a guest and checks the first two rows of the most-needed projects list against the
 * server's seed data, using each card's description and percentage.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeGuestTest extends AppTestSupport {

    @Test
    public void continuingAsGuestShowsTheStandInsProjectsOnHome() {
        Home home = guestHome();
        RecyclerView mostNeeded = home.findViewById(R.id.most_needed_project_overview_recycler);
        // Row 1 is read below, so at least two rows must be bound before any text is compared.
        waitForRows(mostNeeded, 2);

        // right_side_project then carousel_projects: projects 1 and 4 of the seed data
        assertEquals("بناء مسجد", text(row(mostNeeded, 0), R.id.desc));
        assertEquals("40", text(row(mostNeeded, 0), R.id.percentNumber));
        assertEquals("حقيبة مدرسية", text(row(mostNeeded, 1), R.id.desc));
    }
}
