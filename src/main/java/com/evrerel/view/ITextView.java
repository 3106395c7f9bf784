package com.evrerel.view;

import android.text.method.MovementMethod;

/** A text view of the article body: keyed text with line spacing and link movement. */
public interface ITextView {

    void setKey(String key);

    void setText(CharSequence text);

    void setLineSpacing(float add, float mult);

    void setMovementMethod(MovementMethod movement);
}
