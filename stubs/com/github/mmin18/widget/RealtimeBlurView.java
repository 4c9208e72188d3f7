// Stand-in for RealtimeBlurView (mmin18): the view laid over a screen to blur what lies behind it;
// here a plain View showing its background.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Nothing is blurred here, only the background drawn, unlike the library.
 */
public class RealtimeBlurView extends View {

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
