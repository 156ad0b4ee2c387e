/*
 * Binds ShowcaseActivity's pager, indicator and button by id, and clears them on unbind. A second
 * unbind throws instead of clearing twice.
 */
package pelrafen.tool.instasave;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.IconPageIndicator;

public class ShowcaseActivity_ViewBinding implements Unbinder {
  private ShowcaseActivity target;

  public ShowcaseActivity_ViewBinding(ShowcaseActivity target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.showcase_viewpager, "field 'mPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.showcase_indicator, "field 'mIndicator'", IconPageIndicator.class);
    target.gotitButton = Utils.findRequiredViewAsType(source, R.id.gotit_button, "field 'gotitButton'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowcaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mIndicator = null;
    target.gotitButton = null;
  }
}
