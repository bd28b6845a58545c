/*
 * Connects SplashActivity's annotated VideoView to the view with id video_splash and clears it
 * again on unbind. ButterKnife.bind in BaseActivity.onCreate creates it and keeps the returned
 * Unbinder for onDestroy.
 */
package net.melnero.leyard.planarhome.ui.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // The lookup throws if the view is missing or is not a VideoView.
    target.mSplashVideo = Utils.findRequiredViewAsType(source, R.id.video_splash, "field 'mSplashVideo'", VideoView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashVideo = null;
  }
}
