/*
 * Binds SettingActivity's annotated fields: the constructor looks up each required view in source
 * by id and assigns it to the activity's package-visible field. unbind clears all of them again.
 * ButterKnife fails with the quoted field description when a required view is missing, and unbind
 * may run only once.
 */
package pelrafen.tool.instasave;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.setting_collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.setting_appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.removeAdsTv = Utils.findRequiredViewAsType(source, R.id.setting_remove_ads, "field 'removeAdsTv'", TextView.class);
    target.guidelineTv = Utils.findRequiredViewAsType(source, R.id.setting_guideline, "field 'guidelineTv'", TextView.class);
    target.directoryTv = Utils.findRequiredViewAsType(source, R.id.setting_setup_directory, "field 'directoryTv'", TextView.class);
    target.startServiceTv = Utils.findRequiredViewAsType(source, R.id.setting_start_service, "field 'startServiceTv'", TextView.class);
    target.rateAppTv = Utils.findRequiredViewAsType(source, R.id.setting_rate_this_app, "field 'rateAppTv'", TextView.class);
    target.clearHistoryTv = Utils.findRequiredViewAsType(source, R.id.setting_delete_all, "field 'clearHistoryTv'", TextView.class);
    target.watchDemoTv = Utils.findRequiredViewAsType(source, R.id.setting_watch_demo, "field 'watchDemoTv'", TextView.class);
    // rateAppDivider is declared as a plain View, so no cast type is passed.
    target.rateAppDivider = Utils.findRequiredView(source, R.id.setting_rate_this_app_divider, "field 'rateAppDivider'");
    target.switchService = Utils.findRequiredViewAsType(source, R.id.switch_service, "field 'switchService'", SwitchCompat.class);
    target.autoSaveTv = Utils.findRequiredViewAsType(source, R.id.setting_auto_save, "field 'autoSaveTv'", TextView.class);
    target.switchAutoSave = Utils.findRequiredViewAsType(source, R.id.switch_auto_save, "field 'switchAutoSave'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second call to unbind finds target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbar = null;
    target.appBarLayout = null;
    target.removeAdsTv = null;
    target.guidelineTv = null;
    target.directoryTv = null;
    target.startServiceTv = null;
    target.rateAppTv = null;
    target.clearHistoryTv = null;
    target.watchDemoTv = null;
    target.rateAppDivider = null;
    target.switchService = null;
    target.autoSaveTv = null;
    target.switchAutoSave = null;
  }
}
