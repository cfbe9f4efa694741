/*
 * Each tap flips one flag between the three-line limit and no limit. The state lives only in this
 * view, so a recreated view starts collapsed. Setting the click listener in init also makes the
 * view clickable, and a listener a caller sets later replaces this toggle.
 */
package com.evnoren.krishisewa.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows its first few lines; a tap shows all of it and a second tap folds it
 * again.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
