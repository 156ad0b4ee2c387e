/*
 * Connects MainActivity's view fields to the views of a laid-out screen, and later clears them.
 * The constructor looks up each view by its resource id in source and writes it into the matching
 * field of target; unbind sets those same fields back to null. Construct once and unbind once: a
 * second unbind throws, because target has already been cleared.
 */
package pelrafen.tool.instasave;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing from source
    // or the view has another class. Every id here must therefore exist in the layout that source
    // was inflated from.
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.mainListview = Utils.findRequiredViewAsType(source, R.id.main_listview, "field 'mainListview'", RecyclerView.class);
    target.saveItLayout = Utils.findRequiredViewAsType(source, R.id.guideline_layout, "field 'saveItLayout'", LinearLayout.class);
    target.openIGBtn = Utils.findRequiredViewAsType(source, R.id.open_instagram_btn, "field 'openIGBtn'", TextView.class);
    target.openGuidelineBtn = Utils.findRequiredViewAsType(source, R.id.open_guideline_btn, "field 'openGuidelineBtn'", TextView.class);
    target.instructionBtn = Utils.findRequiredViewAsType(source, R.id.instruction_btn, "field 'instructionBtn'", ImageView.class);
    target.switchService = Utils.findRequiredViewAsType(source, R.id.switch_service, "field 'switchService'", SwitchCompat.class);
    target.openIGIconBtn = Utils.findRequiredViewAsType(source, R.id.open_instagram_icon_btn, "field 'openIGIconBtn'", ImageView.class);
    target.loveToolbarBtn = Utils.findRequiredViewAsType(source, R.id.love_toolbar_btn, "field 'loveToolbarBtn'", ImageView.class);
    target.openInstaToolbarBtn = Utils.findRequiredViewAsType(source, R.id.open_instagram_toolbar_btn, "field 'openInstaToolbarBtn'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.download_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields is what makes any later call fail at the
    // check above, and it releases this object's hold on the activity.
    this.target = null;

    target.mAdView = null;
    target.mainListview = null;
    target.saveItLayout = null;
    target.openIGBtn = null;
    target.openGuidelineBtn = null;
    target.instructionBtn = null;
    target.switchService = null;
    target.openIGIconBtn = null;
    target.loveToolbarBtn = null;
    target.openInstaToolbarBtn = null;
    target.progressBar = null;
  }
}
