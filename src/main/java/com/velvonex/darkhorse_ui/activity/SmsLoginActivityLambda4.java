package com.velvonex.darkhorse_ui.activity;

import android.view.View;

final class SmsLoginActivityLambda4 implements View.OnClickListener {
  private final SmsLoginActivity activity;

  private SmsLoginActivityLambda4(SmsLoginActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener createInstance(SmsLoginActivity activity) {
    return new SmsLoginActivityLambda4(activity);
  }

  public static View.OnClickListener of(SmsLoginActivity activity) {
    return new SmsLoginActivityLambda4(activity);
  }

  @Override
  public void onClick(View view) {
    this.activity.saveCacheAndToLogin(view);
  }
}
