/*
 * Connects a post row's view fields in PostAdapter.ViewHolder to the views of its item layout, and
 * clears them again. The constructor looks up each id in source, checks its class and stores the
 * view in the holder. unbind resets every field to null and may run only once, since it throws
 * when target is already null.
 */
package pelrafen.tool.instasave.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrafen.tool.instasave.R;

public class PostAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PostAdapter.ViewHolder target;

  public PostAdapter$ViewHolder_ViewBinding(PostAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has another class, so the row layout must hold all
    // ten ids, including the three repost views.
    target.userPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userPhoto'", ImageView.class);
    target.downloadBtn = Utils.findRequiredViewAsType(source, R.id.download_btn, "field 'downloadBtn'", ImageView.class);
    target.repostBtn = Utils.findRequiredViewAsType(source, R.id.repost_btn, "field 'repostBtn'", ImageView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'shareBtn'", ImageView.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.insta_photo, "field 'photo'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'username'", TextView.class);
    target.repostUsername = Utils.findRequiredViewAsType(source, R.id.repost_user_name, "field 'repostUsername'", TextView.class);
    target.playIcon = Utils.findRequiredViewAsType(source, R.id.video_play_icon, "field 'playIcon'", ImageView.class);
    target.repostUserPhoto = Utils.findRequiredViewAsType(source, R.id.repost_user_photo, "field 'repostUserPhoto'", ImageView.class);
    target.repostLayout = Utils.findRequiredViewAsType(source, R.id.repost_user_layout, "field 'repostLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PostAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.userPhoto = null;
    target.downloadBtn = null;
    target.repostBtn = null;
    target.shareBtn = null;
    target.photo = null;
    target.username = null;
    target.repostUsername = null;
    target.playIcon = null;
    target.repostUserPhoto = null;
    target.repostLayout = null;
  }
}
