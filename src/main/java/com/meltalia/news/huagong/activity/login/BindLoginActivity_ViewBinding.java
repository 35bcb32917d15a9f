/*
 * Connects BindLoginActivity to its layout. The constructor looks up the account, password, login
 * button and phone text views, assigns them to the activity's fields, and gives the button and
 * text a debouncing click listener that forwards to onClick. unbind reverses this: it clears the
 * fields and listeners and detaches the target, so it can run only once per binding.
 */
package com.meltalia.news.huagong.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.view.ClearEditText;

public class BindLoginActivity_ViewBinding implements Unbinder {
  private BindLoginActivity target;

  private View loginView;
  private View phoneView;

  @UiThread
  public BindLoginActivity_ViewBinding(BindLoginActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindLoginActivity_ViewBinding(final BindLoginActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's required lookups throw if an id is missing or the view has another type, so a
    // layout mismatch fails here rather than later.
    target.accountCET = Utils.findRequiredViewAsType(source, R.id.cet_account, "field 'accountCET'", ClearEditText.class);
    target.passwordCET = Utils.findRequiredViewAsType(source, R.id.cet_password, "field 'passwordCET'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.b_login, "field 'loginB' and method 'onClick'");
    target.loginB = Utils.castView(view, R.id.b_login, "field 'loginB'", Button.class);
    // Keeps the clickable views so unbind can remove their listeners after the activity fields are
    // cleared.
    loginView = view;
    // A DebouncingOnClickListener ignores further clicks until its posted reset runs, so a quick
    // double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone, "field 'phoneTV' and method 'onClick'");
    target.phoneTV = Utils.castView(view, R.id.tv_phone, "field 'phoneTV'", TextView.class);
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindLoginActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountCET = null;
    target.passwordCET = null;
    target.loginB = null;
    target.phoneTV = null;

    // Removing the listeners drops the anonymous classes that still reference the activity through
    // target.
    loginView.setOnClickListener(null);
    loginView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
  }
}
