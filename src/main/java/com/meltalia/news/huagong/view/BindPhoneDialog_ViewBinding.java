/*
 * Binds BindPhoneDialog's views and clicks. The constructor looks up the two ClearEditTexts and
 * two buttons into the dialog's public fields, and routes clicks on b_code, b_login and iv_close
 * to its onClick through debouncing listeners. unbind reverses all of this once, clearing the
 * fields and detaching the listeners from the stored views.
 */
package com.meltalia.news.huagong.view;

import android.support.annotation.an;
import android.support.annotation.i;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltalia.news.huagong.R;

public class BindPhoneDialog_ViewBinding implements Unbinder {
  private BindPhoneDialog target;

  private View codeView;

  private View loginView;

  private View closeView;

  @an
  public BindPhoneDialog_ViewBinding(BindPhoneDialog target) {
    // Binds against the dialog's decor view, so it only works after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @an
  public BindPhoneDialog_ViewBinding(final BindPhoneDialog target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when an id is absent or has the wrong type; the quoted text
    // names the field in that error.
    target.phoneCET = Utils.findRequiredViewAsType(source, R.id.cet_phone, "field 'phoneCET'", ClearEditText.class);
    target.codeCET = Utils.findRequiredViewAsType(source, R.id.cet_code, "field 'codeCET'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.b_code, "field 'codeB' and method 'onClick'");
    target.codeB = Utils.castView(view, R.id.b_code, "field 'codeB'", Button.class);
    // Each clickable view is kept so that unbind can remove its listener.
    codeView = view;
    // A DebouncingOnClickListener ignores further clicks until its re-enable runnable has run, so
    // a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.b_login, "field 'loginB' and method 'onClick'");
    target.loginB = Utils.castView(view, R.id.b_login, "field 'loginB'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // iv_close has no field; it only gets a listener.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @i
  public void unbind() {
    BindPhoneDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the check above catches any repeated call.
    this.target = null;

    target.phoneCET = null;
    target.codeCET = null;
    target.codeB = null;
    target.loginB = null;

    codeView.setOnClickListener(null);
    codeView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
