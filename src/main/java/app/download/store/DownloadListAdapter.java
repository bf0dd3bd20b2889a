/*
 * RecyclerView adapter for the download list, fed through submitList into an AsyncListDiffer that
 * compares items with DownloadDiffCallback. getItemViewType maps each Download's status to a
 * DownloadState ordinal. onCreateViewHolder inflates the matching layout and checks that every
 * required child exists. onBindViewHolder fills the holder with image and title, plus progress,
 * percent and button state for unfinished rows. Clicks are handled in the two holder types, which
 * read items back through getItem and report to listener.
 */
package app.download.store;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.material.imageview.ShapeableImageView;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import bindings.ItemDownloadingBinding;
import layouts.ItemDownloadedBinding;
import pro.lanreria.android.R;
import pro.lanreria.utils.DownloadState;

/**
 * Two view types: completed downloads and all others. Items live only in the differ's current list, and
 * the count, the view type and getItem all read that list.
 */
public final class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built with AdapterListUpdateCallback(this), so each diff result arrives as notifyItem range
     * calls on this adapter. The default config runs the diff on a background executor.
     */
    public final AsyncListDiffer<Download> asyncListDiffer;
    /**
     * Receives row clicks. DownloadingViewHolder also casts it to DownloadFragment for the resume
     * and save buttons, so there it must be one or the cast throws.
     */
    public final DownloadActionListener listener;

    public DownloadListAdapter(DownloadActionListener listener) {
        super();
        DownloadDiffCallback itemCallback = new DownloadDiffCallback();
        this.asyncListDiffer = new AsyncListDiffer<>(new AdapterListUpdateCallback(this), new AsyncDifferConfig.Builder<>(itemCallback).build());
        this.listener = listener;
    }

    /** Hands a new list to the differ, which updates the rows that changed. */
    public final void submitList(List<Download> list) {
        // The current list swaps only when the diff result is applied, so counts and positions
        // match the last dispatched update. A null list clears every row.
        this.asyncListDiffer.submitList(list);
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return this.asyncListDiffer.getCurrentList().size();
    }

    @Override // RecyclerView.Adapter
    public final int getItemViewType(int position) {
        // Only COMPLETED gets the completed type. FAILED and every other status use the
        // downloading layout. The type is a DownloadState ordinal, and onCreateViewHolder compares against the
        // same ordinal.
        return (this.asyncListDiffer.getCurrentList().get(position).status == Status.COMPLETED ? DownloadState.COMPLETED : DownloadState.DOWNLOADING).ordinal();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // imageToLoad stays empty when the item has no imageUrl extra, and the empty length skips image
        // loading.
        String imageToLoad = "";
        if (holder instanceof DownloadingViewHolder) {
            DownloadingViewHolder downloadingViewHolder = (DownloadingViewHolder) holder;
            // Reads from the same current list that produced position.
            Download downloadItem = getItem(position);
            ItemDownloadingBinding binding = downloadingViewHolder.binding;
            // The retry button shows only for failed downloads.
            binding.btnRetry.setVisibility(downloadItem.status == Status.FAILED ? View.VISIBLE : View.GONE);
            String imageUrl = downloadItem.extras.map.get("imageUrl");
            if (imageUrl != null) {
                imageToLoad = imageUrl;
            }
            if (imageToLoad.length() > 0) {
                // Glide is bound to the row's context. The request shows a #F8F8F8 colour
                // placeholder and fades the image in over 300 ms, with cross-fading of the
                // placeholder turned off.
                RequestManager requestManager = Glide.with(binding.rootView.getContext());
                RequestBuilder<Drawable> request = requestManager.asDrawable();
                request = request.load(imageToLoad);
                int placeholderColor = Color.parseColor("#F8F8F8");
                RequestBuilder<Drawable> placeholderRequest = request.placeholder(new ColorDrawable(placeholderColor));
                DrawableTransitionOptions transition = new DrawableTransitionOptions();
                transition = transition.transition(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build());
                placeholderRequest = placeholderRequest.transition(transition);
                // into() on a recycled ImageView replaces any request still pending for it from an
                // earlier bind.
                placeholderRequest.into(binding.imageView);
            }
            int progress = downloadItem.getProgress();
            Log.d("DOWNLOADER", "bind: download progress: " + progress);
            // The title is the last piece of url after splitting on "/". For example,
            // "dir/sub/movie.mp4" gives "movie.mp4".
            String fileName = CollectionsKt.last(StringsKt.split(downloadItem.url, new String[]{"/"}, false, 0));
            binding.txtName.setText(fileName);
            int percent = downloadItem.getProgress();
            long downloadedBytes = downloadItem.downloaded;
            // 1048576 is 1024 * 1024, and integer division floors both sides. For example,
            // 5,767,168 of 10,485,760 bytes at 55% shows "55% (5/10  MB)".
            long bytesPerMegabyte = 1048576;
            String percentText = percent + "% (" + downloadedBytes / bytesPerMegabyte + "/" + downloadItem.total / bytesPerMegabyte + "  MB)";
            binding.txtPercent.setText(percentText);
            binding.progress.setProgress(progress);
            // Level 0 only while DOWNLOADING, matching the click branch in DownloadingViewHolder
            // that pauses only for that status.
            int imageLevel = downloadItem.status == Status.DOWNLOADING ? 0 : 1;
            binding.btnResume.setImageLevel(imageLevel);
            Log.d("DOWNLOADER", "Binding: " + getItem(position).id + " at " + getItem(position).getProgress() + "%");
        } else if (holder instanceof DownloadedViewHolder) {
            DownloadedViewHolder downloadedViewHolder = (DownloadedViewHolder) holder;
            Download downloadItem = getItem(position);
            String imageUrl = downloadItem.extras.map.get("imageUrl");
            if (imageUrl != null) {
                imageToLoad = imageUrl;
            }
            ItemDownloadedBinding binding = downloadedViewHolder.binding;
            if (imageToLoad.length() > 0) {
                RequestManager requestManager = Glide.with(binding.rootView.getContext());
                RequestBuilder<Drawable> request = requestManager.asDrawable();
                request = request.load(imageToLoad);
                int placeholderColor = Color.parseColor("#F8F8F8");
                RequestBuilder<Drawable> placeholderRequest = request.placeholder(new ColorDrawable(placeholderColor));
                DrawableTransitionOptions transition = new DrawableTransitionOptions();
                transition = transition.transition(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build());
                placeholderRequest = placeholderRequest.transition(transition);
                placeholderRequest.into(binding.imgSerial);
            }
            String fileName = CollectionsKt.last(StringsKt.split(downloadItem.url, new String[]{"/"}, false, 0));
            binding.txtTitle.setText(fileName);
        }
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType(). Any value other than the COMPLETED ordinal inflates the
        // downloading layout.
        if (viewType == DownloadState.COMPLETED.ordinal()) {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent only
            // supplies layout params.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded, parent, false);
            // missingId is updated before each lookup, so the exception below names the first
            // child that was not found.
            int missingId = R.id.btnDelete;
            ImageView btnDelete = (ImageView) ViewBindings.findChildViewById(root, missingId);
            if (btnDelete != null) {
                missingId = R.id.imgSerial;
                ShapeableImageView imgSerial = (ShapeableImageView) ViewBindings.findChildViewById(root, missingId);
                if (imgSerial != null) {
                    missingId = R.id.txtTitle;
                    TextView txtTitle = (TextView) ViewBindings.findChildViewById(root, missingId);
                    if (txtTitle != null) {
                        return new DownloadedViewHolder(this, new ItemDownloadedBinding((ConstraintLayout) root, btnDelete, imgSerial, txtTitle));
                    }
                }
            }
            // Reached only when a lookup returns null. For example, if only txtTitle is absent,
            // the message gives the txtTitle resource name.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        View rootDownload = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading, parent, false);
        int missingId = R.id.btnDelete;
        ImageView btnDelete = (ImageView) ViewBindings.findChildViewById(rootDownload, missingId);
        if (btnDelete != null) {
            missingId = R.id.btnResume;
            ImageView btnResume = (ImageView) ViewBindings.findChildViewById(rootDownload, missingId);
            if (btnResume != null) {
                missingId = R.id.btnRetry;
                ImageView btnRetry = (ImageView) ViewBindings.findChildViewById(rootDownload, missingId);
                if (btnRetry != null) {
                    missingId = R.id.btnSave;
                    ImageView btnSave = (ImageView) ViewBindings.findChildViewById(rootDownload, missingId);
                    if (btnSave != null) {
                        missingId = R.id.imageView;
                        ShapeableImageView imageView = (ShapeableImageView) ViewBindings.findChildViewById(rootDownload, missingId);
                        if (imageView != null) {
                            missingId = R.id.progress;
                            ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootDownload, missingId);
                            if (progress != null) {
                                // The root is passed twice to the binding: as its root view and
                                // again in the slot after progress.
                                CardView root = (CardView) rootDownload;
                                missingId = R.id.txtName;
                                TextView txtName = (TextView) ViewBindings.findChildViewById(rootDownload, missingId);
                                if (txtName != null) {
                                    missingId = R.id.txtPercent;
                                    TextView txtPercent = (TextView) ViewBindings.findChildViewById(rootDownload, missingId);
                                    if (txtPercent != null) {
                                        missingId = R.id.txtSpeed;
                                        if ((TextView) ViewBindings.findChildViewById(rootDownload, missingId) != null) {
                                            missingId = R.id.txtStatus;
                                            TextView txtStatus = (TextView) ViewBindings.findChildViewById(rootDownload, missingId);
                                            if (txtStatus != null) {
                                                missingId = R.id.txtTime;
                                                TextView txtTime = (TextView) ViewBindings.findChildViewById(rootDownload, missingId);
                                                if (txtTime != null) {
                                                    return new DownloadingViewHolder(this, new ItemDownloadingBinding(root, btnDelete, btnResume, btnRetry, btnSave, imageView, progress, root, txtName, txtPercent, txtStatus, txtTime));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Same reporting as the completed branch. The message names the first missing child of
        // item_downloading.
        throw new NullPointerException("Missing required view with ID: ".concat(rootDownload.getResources().getResourceName(missingId)));
    }

    public final Download getItem(int position) {
        // A position outside the current list throws IndexOutOfBoundsException. That includes
        // NO_POSITION, which is -1.
        return this.asyncListDiffer.getCurrentList().get(position);
    }
}
