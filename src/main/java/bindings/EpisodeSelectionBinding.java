package bindings;

import android.view.View;

/**
 * View binding of layout activity_episode_selection (written by hand: the build generates none).
 * The last argument tells which layout variant was bound; there is one.
 */
public final class EpisodeSelectionBinding {
    public final View root;
    public final View imageView;
    public final View firstButton;
    public final View secondButton;
    public final View recyclerView;
    public final View spinner;

    public EpisodeSelectionBinding(View root, View imageView, View firstButton, View secondButton, View recyclerView,
            View spinner, int variant) {
        this.root = root;
        this.imageView = imageView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.recyclerView = recyclerView;
        this.spinner = spinner;
    }
}
