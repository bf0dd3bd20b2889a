package app.download.store;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import h1.k0_2;
import h1.r0_2;
import h1.r1_2;

import bindings.ItemDownloadingBinding;
import layouts.ItemBinding;
import pro.lanreria.android.R;
import pro.lanreria.utils.DownloadState;

/**
 * Two view types: completed downloads and all others. Items live only in asyncListDiffer.f, and
 * the count, the view type and getItem all read that list.
 */
public final class DownloadListAdapter extends r0_2 {
    public final h1.f_2 asyncListDiffer;
    public final DownloadActionListener listener;

    public DownloadListAdapter(DownloadActionListener listener) {
        super();
        t7.e_2 itemCallback = new t7.e_2();
        h1.i0_2 listListener = new h1.i0_2(this);
        this.asyncListDiffer = new h1.f_2(new k0_2(this), new h1.c_2(itemCallback).a());
        // Registered so the adapter hears when the differ's list changes.
        this.asyncListDiffer.d.add(listListener);
        this.listener = listener;
    }

    @Override // h1.r0_2
    public final int a() {
        return this.asyncListDiffer.f.size();
    }

    @Override // h1.r0_2
    public final int c(int position) {
        // Only COMPLETED gets the completed type. FAILED and every other status use the
        // downloading layout. The type is a DownloadState ordinal, and f() compares against the
        // same ordinal.
        return (((y6.e_2) ((x6.b_2) this.asyncListDiffer.f.get(position))).m == x6.p_2.COMPLETED ? DownloadState.COMPLETED : DownloadState.DOWNLOADING).ordinal();
    }

    @Override // h1.r0_2
    public final void e(r1_2 holder, int position) {
        // str stays empty when the item has no imageUrl extra, and the empty length skips image
        // loading.
        String str = "";
        if (holder instanceof DownloadingViewHolder) {
            DownloadingViewHolder downloadingViewHolder = (DownloadingViewHolder) holder;
            x6.b_2 downloadModel = (x6.b_2) getItem(position);
            ItemDownloadingBinding binding = downloadingViewHolder.binding;
            View btnRetry = binding.btnRetry;
            y6.e_2 downloadItem = (y6.e_2) downloadModel;
            // 0 is VISIBLE and 8 is GONE, so the retry button shows only for failed downloads.
            btnRetry.setVisibility(downloadItem.m == x6.p_2.FAILED ? 0 : 8);
            String imageUrl = (String) downloadItem.u.d.get("imageUrl");
            if (imageUrl != null) {
                str = imageUrl;
            }
            if (str.length() > 0) {
                com.bumptech.glide.k_2 requestManager = com.bumptech.glide.b_2.e(binding.rootView.getContext());
                com.bumptech.glide.j_2 request = new com.bumptech.glide.j_2(requestManager.d, requestManager, Drawable.class, requestManager.e);
                request.I = str;
                request.J = true;
                // The placeholder is a solid #F8F8F8 drawable, shown until the image arrives.
                int placeholderColor = Color.parseColor("#F8F8F8");
                com.bumptech.glide.j_2 placeholderRequest = (com.bumptech.glide.j_2) request.j(new ColorDrawable(placeholderColor));
                com.bumptech.glide.l_2 transition = new com.bumptech.glide.a_2();
                transition.d = new z2.a_2(300, false);
                placeholderRequest.H = transition;
                placeholderRequest.v(binding.imageView);
            }
            int progress = downloadItem.e();
            Log.d("DOWNLOADER", "bind: download progress: " + progress);
            // The title is the last piece of f after splitting on "/". For example,
            // "dir/sub/movie.mp4" gives "movie.mp4".
            String fileName = (String) a8.n_2.j1(u8.i_2.e1(downloadItem.f, new String[]{"/"}));
            binding.txtName.setText(fileName);
            int percent = downloadItem.e();
            long downloadedBytes = downloadItem.k;
            // 1048576 is 1024 × 1024. Integer division truncates, so 5,767,168 of 10,485,760 bytes
            // at 55% shows "55% (5/10  MB)". Anything under 1 MB shows 0.
            long bytesPerMegabyte = 1048576;
            String percentText = percent + "% (" + downloadedBytes / bytesPerMegabyte + "/" + downloadItem.l / bytesPerMegabyte + "  MB)";
            binding.txtPercent.setText(percentText);
            binding.progress.setProgress(progress);
            // Level 0 is used while downloading and 1 otherwise. The button drawable's levels
            // decide the icon.
            int imageLevel = downloadItem.m == x6.p_2.DOWNLOADING ? 0 : 1;
            binding.btnResume.setImageLevel(imageLevel);
            // This re-reads the item at position, which is the same item as downloadItem.
            Log.d("DOWNLOADER", "Binding: " + ((y6.e_2) ((x6.b_2) getItem(position))).d + " at " + ((y6.e_2) ((x6.b_2) getItem(position))).e() + "%");
        } else if (holder instanceof DownloadedViewHolder) {
            DownloadedViewHolder downloadedViewHolder = (DownloadedViewHolder) holder;
            y6.e_2 downloadItem = (y6.e_2) ((x6.b_2) getItem(position));
            String imageUrl = (String) downloadItem.u.d.get("imageUrl");
            if (imageUrl != null) {
                str = imageUrl;
            }
            ItemBinding binding = downloadedViewHolder.binding;
            if (str.length() > 0) {
                com.bumptech.glide.k_2 requestManager = com.bumptech.glide.b_2.e(((ConstraintLayout) binding.rootView).getContext());
                com.bumptech.glide.j_2 request = new com.bumptech.glide.j_2(requestManager.d, requestManager, Drawable.class, requestManager.e);
                request.I = str;
                request.J = true;
                int placeholderColor = Color.parseColor("#F8F8F8");
                com.bumptech.glide.j_2 placeholderRequest = (com.bumptech.glide.j_2) request.j(new ColorDrawable(placeholderColor));
                com.bumptech.glide.l_2 transition = new com.bumptech.glide.a_2();
                transition.d = new z2.a_2(300, false);
                placeholderRequest.H = transition;
                placeholderRequest.v((ShapeableImageView) binding.imgSerial);
            }
            // The same "/" split as in the downloading branch.
            String fileName = (String) a8.n_2.j1(u8.i_2.e1(downloadItem.f, new String[]{"/"}));
            ((TextView) binding.txtTitle).setText(fileName);
        }
    }

    @Override // h1.r0_2
    public final r1_2 f(RecyclerView parent, int viewType) {
        // viewType comes from c(). Any value other than the COMPLETED ordinal inflates the
        // downloading layout.
        if (viewType == DownloadState.COMPLETED.ordinal()) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded, parent, false);
            int missingId = R.id.btnDelete;
            ImageView imageView = (ImageView) d8.f_2.P(inflate, missingId);
            if (imageView != null) {
                missingId = R.id.imgSerial;
                ShapeableImageView imageView2 = (ShapeableImageView) d8.f_2.P(inflate, missingId);
                if (imageView2 != null) {
                    missingId = R.id.txtTitle;
                    TextView textView = (TextView) d8.f_2.P(inflate, missingId);
                    if (textView != null) {
                        return new DownloadedViewHolder(this, new ItemBinding((ConstraintLayout) inflate, imageView, imageView2, textView, 17));
                    }
                }
            }
            // missingId always holds the id last looked up, so the exception names the first
            // required child that is absent.
            throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
        }
        View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading, parent, false);
        int missingId = R.id.btnDelete;
        ImageView imageView3 = (ImageView) d8.f_2.P(inflate2, missingId);
        if (imageView3 != null) {
            missingId = R.id.btnResume;
            ImageView imageView4 = (ImageView) d8.f_2.P(inflate2, missingId);
            if (imageView4 != null) {
                missingId = R.id.btnRetry;
                ImageView imageView5 = (ImageView) d8.f_2.P(inflate2, missingId);
                if (imageView5 != null) {
                    missingId = R.id.btnSave;
                    ImageView imageView6 = (ImageView) d8.f_2.P(inflate2, missingId);
                    if (imageView6 != null) {
                        missingId = R.id.imageView;
                        ShapeableImageView imageView7 = (ShapeableImageView) d8.f_2.P(inflate2, missingId);
                        if (imageView7 != null) {
                            missingId = R.id.progress;
                            ProgressBar progressBar = (ProgressBar) d8.f_2.P(inflate2, missingId);
                            if (progressBar != null) {
                                // The layout root must be a CardView, or this cast throws.
                                CardView root = (CardView) inflate2;
                                missingId = R.id.txtName;
                                TextView textView2 = (TextView) d8.f_2.P(inflate2, missingId);
                                if (textView2 != null) {
                                    missingId = R.id.txtPercent;
                                    TextView textView3 = (TextView) d8.f_2.P(inflate2, missingId);
                                    if (textView3 != null) {
                                        missingId = R.id.txtSpeed;
                                        // txtSpeed must exist in the layout, but it is not kept in
                                        // the binding.
                                        if ((TextView) d8.f_2.P(inflate2, missingId) != null) {
                                            missingId = R.id.txtStatus;
                                            TextView textView5 = (TextView) d8.f_2.P(inflate2, missingId);
                                            if (textView5 != null) {
                                                missingId = R.id.txtTime;
                                                TextView textView6 = (TextView) d8.f_2.P(inflate2, missingId);
                                                if (textView6 != null) {
                                                    return new DownloadingViewHolder(this, new ItemDownloadingBinding(root, imageView3, imageView4, imageView5, imageView6, imageView7, progressBar, root, textView2, textView3, textView5, textView6));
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
        // As above, the message names the first required child that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate2.getResources().getResourceName(missingId)));
    }

    public final Object getItem(int position) {
        // Positions outside the current list throw IndexOutOfBoundsException.
        return this.asyncListDiffer.f.get(position);
    }
}
