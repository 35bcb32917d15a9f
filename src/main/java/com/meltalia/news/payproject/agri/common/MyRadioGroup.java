package com.meltalia.news.payproject.agri.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps one selection across its direct RadioButton children and, for each
 * direct child ViewGroup, the first RadioButton found inside it. Buttons can therefore sit inside
 * nested layouts.
 */
public class MyRadioGroup extends LinearLayout {

    // holds the checked id; the selection is empty by default
    private int checkedId = -1;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedStateTracker;
    // when true, checkedStateTracker discards events
    private boolean ignoreChanges = false;
    private CheckedChangeCallback checkedChangeCallback;
    // passes hierarchy changes through to the user's listener
    private PassThroughHierarchyChangeListener passThroughListener;

    public MyRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init();
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        checkedStateTracker = new CheckedStateTracker();
        passThroughListener = new PassThroughHierarchyChangeListener();
        // This is registered through super because the override below only stores a delegate. The
        // pass-through listener must be the one the framework calls, so that added buttons get the
        // tracker.
        super.setOnHierarchyChangeListener(passThroughListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        passThroughListener.delegate = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the initially selected radio button, if any
        if (checkedId != -1) {
            // The flag stops the tracker from reacting to this setChecked. Otherwise it would
            // uncheck checkedId, which is the button being checked here.
            ignoreChanges = true;
            updateButtonChecked(checkedId, true);
            ignoreChanges = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child that arrives already checked becomes the selection, and the earlier checked
        // button is unchecked with the tracker muted. This runs before super.addView, so the new
        // button is not yet tracked.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                ignoreChanges = true;
                if (checkedId != -1) {
                    updateButtonChecked(checkedId, false);
                }
                ignoreChanges = false;
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            // Only the first RadioButton of a nested group counts, found by findFirstRadioButton.
            final RadioButton button = findFirstRadioButton((ViewGroup) child);
            if (button != null && button.isChecked()) {
                ignoreChanges = true;
                if (checkedId != -1) {
                    updateButtonChecked(checkedId, false);
                }
                ignoreChanges = false;
                setCheckedId(button.getId());
            }
        }
        // onChildViewAdded attaches the tracker during this call, after the selection above is
        // settled.
        super.addView(child, index, params);
    }

    /**
     * This is a depth-first search that stops at the first child that is a RadioButton or a
     * ViewGroup. If that ViewGroup holds no RadioButton, the result is null even when later
     * siblings have one. An empty root gives null.
     */
    public RadioButton findFirstRadioButton(ViewGroup root) {
        RadioButton mButton = null;
        for (int i = 0, count = root.getChildCount(); i < count; i++) {
            if (root.getChildAt(i) instanceof RadioButton) {
                mButton = (RadioButton) root.getChildAt(i);
                break;
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                mButton = findFirstRadioButton((ViewGroup) root.getChildAt(i));
                break;
            }
        }
        return mButton;
    }

    /**
     * <p>Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to invoking {@link #clearCheck()}.</p>
     *
     * @param id the unique id of the radio button to select in this group
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
    public void check(int id) {
        // don't even bother
        if (id != -1 && (id == checkedId)) {
            // Only a repeat of a real id returns early. -1 always falls through, so clearCheck
            // runs the callback again even when nothing is selected.
            return;
        }

        // Neither update here mutes the tracker. Each state change of a tracked button also passes
        // through it, so the callback can run more than once per call.
        if (checkedId != -1) {
            updateButtonChecked(checkedId, false);
        }
        if (id != -1) {
            updateButtonChecked(id, true);
        }
        setCheckedId(id);
    }

    /**
     * Every selection change goes through here, so the callback sees each new id, including -1.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedChangeCallback != null) {
            checkedChangeCallback.onCheckedChanged2(this, checkedId);
        }
    }

    private void updateButtonChecked(int buttonId, boolean isChecked) {
        View radioButton = findViewById(buttonId);
        // findViewById searches this view and all descendants. An id that resolves to no
        // RadioButton is silently ignored.
        if (radioButton != null && radioButton instanceof RadioButton) {
            ((RadioButton) radioButton).setChecked(isChecked);
        }
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected radio button in this group
     * @see #check
     * @see #clearCheck
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * <p>Clears the selection. When the selection is cleared, no radio button
     * in this group is selected and {@link #getCheckedRadioButtonId()} returns
     * -1.</p>
     *
     * @see #check
     * @see #getCheckedRadioButtonId()
     */
    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(CheckedChangeCallback checkedChangeCallback) {
        this.checkedChangeCallback = checkedChangeCallback;
    }

    public interface CheckedChangeCallback {
        /**
         * checkId is -1 when the selection has been cleared.
         */
        public void onCheckedChanged2(MyRadioGroup myRadioGroup, int checkId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RadioGroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioGroupLayoutParams(getContext(), attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RadioGroupLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new RadioGroupLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    // Defaults the child's width and height to WRAP_CONTENT when not specified in the XML file
    public static class RadioGroupLayoutParams extends LinearLayout.LayoutParams {
        public RadioGroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RadioGroupLayoutParams(int w, int h) {
            super(w, h);
        }

        public RadioGroupLayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        public RadioGroupLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public RadioGroupLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of
            // failing inflation.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (ignoreChanges) {
                return;
            }

            // The flag is muted while the previous button is unchecked, so that unchecking does
            // not re-enter here.
            ignoreChanges = true;
            if (checkedId != -1) {
                updateButtonChecked(checkedId, false);
            }
            ignoreChanges = false;
            // isChecked is not consulted. Any state change of a tracked button makes that button's
            // id the checked id.
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    /**
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows the radio group to set its own internal
     * hierarchy change listener without preventing the user to set up theirs.</p>
     */
    private class PassThroughHierarchyChangeListener implements
            OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {
            if (parent == MyRadioGroup.this && child instanceof RadioButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // The hash code becomes the id so that findViewById and check() can locate the
                    // button later.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedStateTracker);
            } else if (parent == MyRadioGroup.this && child instanceof ViewGroup) {
                final RadioButton button = findFirstRadioButton((ViewGroup) child);
                if (button != null) {
                    int id = button.getId();
                    // generates an id if it's missing
                    if (id == View.NO_ID) {
                        id = button.hashCode();
                        button.setId(id);
                    }
                    button.setOnCheckedChangeListener(checkedStateTracker);
                }
            }

            // The user's listener runs after the internal setup for the added child.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the tracker stops a removed button from changing the selection. checkedId
            // keeps its value.
            if (parent == MyRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            } else if (parent == MyRadioGroup.this && child instanceof ViewGroup) {
                final RadioButton button = findFirstRadioButton((ViewGroup) child);
                if (button != null) {
                    button.setOnCheckedChangeListener(null);
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

}
