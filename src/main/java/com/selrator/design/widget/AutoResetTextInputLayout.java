/*
 * Reads the default and error text appearances from styled attributes and loads the error icon
 * once in the constructor. addView hooks a text watcher to the child EditText and applies the
 * default appearance. setError switches between the two appearances and shows or hides the icon.
 * The watcher calls setError(null) on any edit, so an error disappears as soon as the user types.
 */
package com.selrator.design.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.selrator.maincontroller.R;

/**
 * Input field that switches to the error text appearance and shows an error icon
 * on the right side of the EditText while an error is set; the error is cleared
 * as soon as the text changes.
 */
public class AutoResetTextInputLayout extends TextInputLayout {
    private final Drawable errorDrawable;
    /**
     * Checking getError first avoids repeated setError(null) calls, each of which would reset the
     * drawable and appearance on every keystroke.
     */
    private final TextWatcher emailClearErrorTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(getError())) {
                AutoResetTextInputLayout.this.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private final int errorTextAppearance;
    private final int textAppearance;

    public AutoResetTextInputLayout(Context context) {
        this(context, null);
    }

    public AutoResetTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResetTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.AutoResetTextInputLayout);
        // Both ids fall back to 0 when the attribute is missing.
        errorTextAppearance = a.getResourceId(R.styleable.AutoResetTextInputLayout_error_text_appearance, 0);
        textAppearance = a.getResourceId(R.styleable.AutoResetTextInputLayout_default_text_appearance, 0);
        errorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_input_error);

        // setCompoundDrawables draws using the drawable's own bounds, so without this the icon
        // would have zero size.
        int size = errorDrawable.getIntrinsicHeight();
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), size);

        a.recycle();
    }

    private void setTextAppearance(int appearance) {
        EditText editText = getEditText();
        // Before an EditText is attached, appearance changes are skipped; addView applies the
        // default once it arrives.
        if (editText == null) {
            return;
        }
        editText.setTextAppearance(appearance);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only EditText children get the watcher and the default appearance; other children are
        // added untouched.
        if (child instanceof EditText) {
            ((EditText)child).addTextChangedListener(emailClearErrorTextWatcher);
            setTextAppearance(textAppearance);
        }
    }

    @Override
    public void setError(CharSequence error) {
        // Calling super first keeps the layout's own error text; the icon and appearance are then
        // adjusted on the EditText.
        super.setError(error);
        EditText editText = getEditText();
        if (editText == null) {
            return;
        }
        // isEmpty treats null and "" alike. For example, setError("Invalid") shows the icon with
        // the error style, and the next typed character calls setError(null), which restores both.
        if (TextUtils.isEmpty(error)) {
            editText.setCompoundDrawables(null, null, null, null);
            setTextAppearance(textAppearance);
        } else {
            editText.setCompoundDrawables(null, null, errorDrawable, null);
            setTextAppearance(errorTextAppearance);
        }
    }
}
