/*
 * Binds a list of InstaPhoto posts to the rows of a RecyclerView, and sends every row action back
 * to the owning MainActivity. onCreateViewHolder and onBindViewHolder only cast and delegate to
 * buildViewHolder and bindViewHolder, which inflate the row layout and fill it in. Each row gets a
 * thumbnail, two circular author avatars, the author name and a fresh set of click listeners.
 * Download, share, repost and the dialog's download choice run only when requestStoragePermission
 * returns true. The play icon decides between playing a saved local file and asking the user
 * first.
 */
package pelrafen.tool.instasave.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.helper.AnalyticsTracker;
import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.download.CircleTransform;
import pelrafen.tool.instasave.download.PhotoUtils;
import pelrafen.tool.instasave.model.InstaPhoto;

import java.io.File;
import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter {

    /**
     * Receives every action the row buttons trigger, and also serves as the Context for Picasso,
     * dialogs and save paths.
     */
    MainActivity activity;
    /**
     * Kept as the list passed in, not copied, so getItemCount and bindViewHolder read whatever the
     * list holds at that moment.
     */
    ArrayList<InstaPhoto> posts;

    public PostAdapter(MainActivity activity, ArrayList<InstaPhoto> posts) {
        this.activity = activity;
        this.posts = posts;
    }

    /**
     * Looks up the row's views once in the constructor through ButterKnife, so a recycled row is
     * rebound without searching its view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.user_photo) ImageView userPhoto;
        @BindView(R.id.download_btn) ImageView downloadBtn;
        @BindView(R.id.repost_btn) ImageView repostBtn;
        @BindView(R.id.share_btn) ImageView shareBtn;
        @BindView(R.id.insta_photo) public ImageView photo;
        @BindView(R.id.user_name) TextView username;
        @BindView(R.id.repost_user_name) TextView repostUsername;
        @BindView(R.id.video_play_icon) ImageView playIcon;
        @BindView(R.id.repost_user_photo) ImageView repostUserPhoto;
        @BindView(R.id.repost_user_layout) public LinearLayout repostLayout;

        public ViewHolder(View item) {
            super(item);
            ButterKnife.bind(this, item);
        }
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still applies its layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_listview_item, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        // The position must be within 0 to posts.size() - 1, which RecyclerView keeps in step with
        // getItemCount.
        final InstaPhoto instaPhoto = posts.get(position);
        PhotoUtils.loadThumbnail(activity, holder.photo, instaPhoto.getUrl());

        // Load profile photo, transform by circle, use instagram icon as the fallback image if got error
        try {
            Picasso.with(activity).load(instaPhoto.getProfilePhoto()).transform(new CircleTransform())
                    .placeholder(R.drawable.instagram_round_icon)
                    .error(R.drawable.instagram_round_icon)
                    .into(holder.userPhoto);
        } catch (Exception ignored) { }

        // The repost avatar shows the same profile photo and has its own try block, so a failure
        // on the first avatar does not skip this one.
        try {
            Picasso.with(activity).load(instaPhoto.getProfilePhoto()).transform(new CircleTransform())
                    .placeholder(R.drawable.instagram_round_icon)
                    .error(R.drawable.instagram_round_icon)
                    .into(holder.repostUserPhoto);
        } catch (Exception ignored) { }

        holder.username.setText(instaPhoto.getAuthorName().trim());
        holder.repostUsername.setText(instaPhoto.getAuthorName().trim());

        // Listeners are recreated on every bind and capture the final instaPhoto, so a recycled
        // holder always acts on the post now at its position.
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action runs only when requestStoragePermission returns true; otherwise this
                // tap does nothing.
                if (activity.requestStoragePermission()) {
                    activity.saveMedia(instaPhoto, holder);
                }
            }
        });

        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.requestStoragePermission()) {
                    activity.onShareClicked(instaPhoto, holder);
                }
            }
        });

        holder.repostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.requestStoragePermission()) {
                    activity.onRepostClicked(instaPhoto, holder);
                }
            }
        });

        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openInInstagram(instaPhoto);
            }
        });

        // Forwards to the avatar's listener, so tapping the name or the avatar opens the same
        // post.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.userPhoto.performClick();
            }
        });

        // Any type other than AppConstants.imageType counts as video, including null, because
        // equals(null) is false, so the play icon shows.
        if (!AppConstants.imageType.equals(instaPhoto.getType())) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the type at tap time, using the same test as the visibility choice
                // above.
                if (!AppConstants.imageType.equals(instaPhoto.getType())) {
                    // Builds the name with the same PhotoUtils.buildFileName call and ".mp4"
                    // extension that the download below uses, so a finished download is found on
                    // the next tap.
                    String path = PhotoUtils.getSavePath(activity)
                            + PhotoUtils.buildFileName(instaPhoto, ".mp4");
                    File localFile = new File(path);
                    if (localFile.exists()) {
                        activity.openVideoPlayer(path);
                    } else {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.download_before_notice)
                                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (activity.requestStoragePermission()) {
                                            // VideoDownloadTask is an inner class of MainActivity,
                                            // so it is created through the activity instance.
                                            activity.new VideoDownloadTask(
                                                    PhotoUtils.buildFileName(instaPhoto, ".mp4"),
                                                    instaPhoto.getVideoUrl(), true).execute();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.txt_just_play, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Plays straight from the remote video URL without saving
                                        // anything.
                                        activity.openVideoPlayer(instaPhoto.getVideoUrl());
                                    }
                                })
                                .show();
                    }
                    // Logged on every video-icon tap, whichever branch runs, before the user
                    // answers any dialog.
                    AnalyticsTracker.getInstance(activity).logPlayVideo();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }
}
