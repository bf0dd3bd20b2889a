package episodes;

/**
 * A screen that shows a season's episodes to pick from.
 */
public interface EpisodeSelectionView {
}
