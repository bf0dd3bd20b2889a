/*
 * Holds the episode picker's views, all typed as View, so code that needs a widget's own API casts
 * it first: EpisodeSelectionClickListener casts spinner to Spinner and EpisodeSelectionPresenter
 * casts recyclerView to RecyclerView.
 */
package bindings;

import android.view.View;

/**
 * View binding of layout activity_episode_selection (written by hand: the build generates none).
 * The last argument tells which layout variant was bound; there is one.
 */
public final class EpisodeSelectionBinding {
    public final View root;
    public final View closeButton;
    public final View nextSeasonButton;
    public final View previousSeasonButton;
    public final View recyclerView;
    /**
     * Stepping its selection by one is how the season buttons change seasons.
     */
    public final View spinner;

    public EpisodeSelectionBinding(View root, View closeButton, View nextSeasonButton, View previousSeasonButton, View recyclerView,
            View spinner, int variant) {
        this.root = root;
        this.closeButton = closeButton;
        this.nextSeasonButton = nextSeasonButton;
        this.previousSeasonButton = previousSeasonButton;
        this.recyclerView = recyclerView;
        this.spinner = spinner;
    }
}
