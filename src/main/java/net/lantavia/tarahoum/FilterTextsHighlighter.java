/*
 * Gives exactly one of five TextViews the selected background and resets the other four, so the
 * group reads as a single choice.
 */
package net.lantavia.tarahoum;

import android.view.View;
import android.widget.TextView;

/**
 * Owner of CategorizedProjectsClickListener: marks the clicked one of the five texts with
 * button_style and the other four with field_style, as the preset texts do.
 */
public final class FilterTextsHighlighter {

    public void highlightClicked(TextView mostPopularText, TextView moreProjectCompletedText, TextView latestText, TextView moreProjectInProgressText, TextView furtherProjectText, View view) {
        for (TextView text : new TextView[]{mostPopularText, moreProjectCompletedText, latestText, moreProjectInProgressText, furtherProjectText}) {
            // The match is by identity: if view is none of the five, all five get field_style.
            text.setBackground(view.getResources().getDrawable(text == view ? R.drawable.button_style : R.drawable.field_style));
        }
    }
}
