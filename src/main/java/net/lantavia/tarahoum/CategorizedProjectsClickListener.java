/*
 * Forwards each click to the highlighter, along with five fixed category texts and the view that
 * was clicked. The highlighter can then tell which of the five was tapped.
 */
package net.lantavia.tarahoum;

import android.view.View;
import android.widget.TextView;

public final class CategorizedProjectsClickListener implements View.OnClickListener {

    public CategorizedProjectsClickListener(FilterTextsHighlighter owner, TextView mostPopularText, TextView moreProjectCompletedText, TextView latestText, TextView moreProjectInProgressText, TextView furtherProjectText) {
        this.owner = owner;
        this.mostPopularText = mostPopularText;
        this.moreProjectCompletedText = moreProjectCompletedText;
        this.latestText = latestText;
        this.moreProjectInProgressText = moreProjectInProgressText;
        this.furtherProjectText = furtherProjectText;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last, after the same five texts in constructor order. The
        // highlighter compares against a fixed set that is captured once, at construction.
        this.owner.highlightClicked(this.mostPopularText, this.moreProjectCompletedText, this.latestText, this.moreProjectInProgressText, this.furtherProjectText, view);
    }

    /**
     * The highlighter is held for the listener's whole lifetime, and every click goes back to it.
     */
    private final FilterTextsHighlighter owner;
    private final TextView mostPopularText;
    private final TextView moreProjectCompletedText;
    private final TextView latestText;
    private final TextView moreProjectInProgressText;
    private final TextView furtherProjectText;
}
