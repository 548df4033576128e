/*
 * Adds a tappable clear icon in the right compound-drawable slot of an EditText. The constructor
 * picks the icon and gives it bounds. Focus, text and enabled changes all go through
 * updateClearIcon, which puts the icon in the slot or takes it out. A finger lifted over that slot
 * empties the text, which hides the icon again through onTextChanged, and reports the field's id
 * to the listener.
 */
package com.lorsadex.mobile.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorsadex.mobile.utils.ToolUtil;

/**
 * An EditText with a clear (×) icon at its end, shown while the field has focus and text.
 * Tapping the icon empties the field and tells the listener.
 */
public class ClearEditText extends EditText {

    public interface OnClearContentLinstener {
        /**
         * @param viewId the id of the field that was cleared
         */
        void clear(int viewId);
    }

    private Drawable mClearDrawable;
    private OnClearContentLinstener mListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A right/end drawable set in the layout is used as the icon; otherwise the platform's.
        Drawable[] drawables = getCompoundDrawablesRelative();
        mClearDrawable = drawables[2] != null ? drawables[2] : getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            if (mClearDrawable != null) {
                // mutate gives this view its own drawable state, so the gray filter does not
                // spread to other users of the shared platform drawable.
                mClearDrawable = mClearDrawable.mutate();
                mClearDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            }
        }
        // setCompoundDrawables draws with the drawable's current bounds, so an icon without bounds
        // would take no space; in that case it gets an 18dp square.
        if (mClearDrawable != null && (mClearDrawable.getBounds().isEmpty())) {
            int size = ToolUtil.dp2px(context, 18);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(false);
    }

    public void setClearContentLinstener(OnClearContentLinstener linstener) {
        mListener = linstener;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mClearDrawable : null;
        // The check is by reference, so the drawables are reset, and a relayout requested, only
        // when the slot really changes.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    private void updateClearIcon() {
        // Called from the super constructor too, before mClearDrawable is set.
        if (mClearDrawable == null) {
            return;
        }
        // The icon is shown only when all four conditions hold; an empty, disabled or unfocused
        // field hides it.
        setClearIconVisible(hasFocus() && isEnabled() && getText() != null && getText().length() > 0);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon lies between these edges, because the total right padding includes the
            // drawable and its padding. Example: width 300, right padding 10 and a 54 wide icon
            // with no drawable padding give a hit range of 236 to 290.
            int iconLeft = getWidth() - getTotalPaddingRight();
            int iconRight = getWidth() - getPaddingRight();
            if (event.getX() >= iconLeft && event.getX() <= iconRight) {
                setText("");
                if (mListener != null) {
                    mListener.clear(getId());
                }
                // The up event is consumed so that super.onTouchEvent does not also see it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
