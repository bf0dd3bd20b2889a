/*
 * Builds the episode selection screen: it inflates the layout, checks that each required child
 * view is present and wraps them in a binding object that later steps read. It then takes the item
 * held in App.currentItem and the SEASON extra from the launching intent. It collects the distinct
 * season numbers of the item's series links into a sorted list and shows them in a spinner,
 * starting at the requested season. The close, previous and next buttons, the spinner and an
 * observer on App.sharedState each get a listener that holds a reference back to this activity.
 * The fields currentItem and season are set before the spinner and season buttons get their
 * listeners.
 */
package pro.lanreria.android.ui;

import bindings.EpisodeSelectionBinding;

import kotlin.collections.CollectionsKt;

import callbacks.CallbackWrapper;

import episodes.EpisodeSelectionClickListener;
import episodes.EpisodeSelectionPresenter;
import episodes.EpisodeSelectionView;
import episodes.SeasonSpinnerListener;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pro.lanreria.android.App;
import pro.lanreria.android.R;
import pro.lanreria.android.data.Item;
import pro.lanreria.android.data.SeriesLink;

import androidx.viewbinding.ViewBindings;

public final class EpisodeSelectionActivity extends AppCompatActivity implements EpisodeSelectionView {
    public EpisodeSelectionBinding binding;
    public EpisodeSelectionPresenter presenter;
    /**
     * Set only when App.currentItem is non-null; otherwise it stays null.
     */
    public Item currentItem;
    /**
     * Season number from the SEASON extra; it is looked up in the sorted season list to pick the
     * spinner's starting position.
     */
    public int season;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent and is not attached; it becomes the content
        // view only once every lookup succeeds.
        View view = getLayoutInflater().inflate(2131558429, null, false);

        // Every required view must exist; the first missing one is reported by its id
        int missingId = 2131361933;
        ImageView closeButton = ViewBindings.findChildViewById(view, 2131361933);
        if (closeButton != null) {
            missingId = 2131361942;
            ImageButton nextSeasonButton = ViewBindings.findChildViewById(view, 2131361942);
            if (nextSeasonButton != null) {
                missingId = 2131361949;
                ImageButton previousSeasonButton = ViewBindings.findChildViewById(view, 2131361949);
                if (previousSeasonButton != null) {
                    missingId = 2131362248;
                    if ((ImageView) ViewBindings.findChildViewById(view, 2131362248) != null) {
                        missingId = 2131362514;
                        if ((LinearLayout) ViewBindings.findChildViewById(view, 2131362514) != null) {
                            missingId = 2131362521;
                            RecyclerView recyclerView = ViewBindings.findChildViewById(view, 2131362521);
                            if (recyclerView != null) {
                                missingId = 2131362577;
                                Spinner spinner = ViewBindings.findChildViewById(view, 2131362577);
                                if (spinner != null) {
                                    missingId = 2131362695;
                                    if ((TextView) ViewBindings.findChildViewById(view, 2131362695) != null) {
                                        missingId = 2131362716;
                                        if ((TextView) ViewBindings.findChildViewById(view, 2131362716) != null) {
                                            // Only five of the found views go into the binding
                                            // along with the root; the other lookups serve purely
                                            // as presence checks.
                                            ConstraintLayout root = (ConstraintLayout) view;
                                            this.binding = new EpisodeSelectionBinding(root, closeButton, nextSeasonButton,
                                                    previousSeasonButton, recyclerView, spinner, 4);
                                            setContentView(root);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The binding is assigned only in the innermost branch, so null here means a lookup
        // failed, and missingId still names that view for the exception message.
        if (this.binding == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The close button is wired before the item check, so it is active even when the method
        // returns early.
        this.binding.closeButton.setOnClickListener(new EpisodeSelectionClickListener(this, 0));

        Bundle extras = getIntent().getExtras();
        Item item = App.currentItem;
        // Without a current item the method stops here, so the spinner gets no adapter and the
        // season buttons and shared-state observer are never registered.
        if (item == null) {
            return;
        }
        this.currentItem = item;

        this.season = extras.getInt("SEASON");

        // The set drops repeated season numbers across links, and CollectionsKt.sorted puts them
        // in ascending order; links in seasons 2, 1, 2 and 3 give [1, 2, 3].
        Set<Integer> seasonNumberSet = new HashSet<>();
        for (SeriesLink link : currentItem.getLinks().getSeriesLinks()) {
            seasonNumberSet.add(link.getSeasonNumber());
        }
        List<Integer> seasonNumbers = CollectionsKt.sorted(seasonNumberSet);
        List<String> seasonLabels = new

                ArrayList<String>(seasonNumbers.size());

        // Each label is a fixed prefix followed by its number, so spinner position i stands for
        // seasonNumbers.get(i).
        for (Integer seasonNumber : seasonNumbers)
            seasonLabels.add("فصل " + seasonNumber.intValue());

        final ArrayAdapter<String> adapter = new ArrayAdapter(this,
                R.layout.spinner_seasons_layout,
                seasonLabels);
        // The closed spinner and its dropdown rows use separate layouts; the starting position is
        // seasonNumbers.indexOf(season), so with [1, 2, 3] and season 2 it selects index 1.
        adapter.setDropDownViewResource(R.layout.spinner_seasons_layout_dropdown);

        ((Spinner) this.binding.spinner).setAdapter(adapter);
        ((Spinner) this.binding.spinner).setSelection(seasonNumbers.indexOf(season));
        ((Spinner) this.binding.spinner).setOnItemSelectedListener(new SeasonSpinnerListener(seasonNumbers, this));

        // The previous and next buttons use the same click listener class as the close button,
        // told apart only by the integer passed in.
        this.binding.previousSeasonButton.setOnClickListener(new EpisodeSelectionClickListener(this, 1));
        this.binding.nextSeasonButton.setOnClickListener(new EpisodeSelectionClickListener(this, 2));
        // The shared-state observer is registered last and receives a CallbackWrapper around an
        // EpisodeChoiceCallback that also holds this activity.
        App.sharedState.observe(this,new CallbackWrapper(1, new EpisodeChoiceCallback(3, this)));
    }

}
