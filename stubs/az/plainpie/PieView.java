// Stand-in for PlainPie's PieView: a round chart showing one percentage as an arc, with a text in its inner circle.
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PieView extends View {

    private float mPercentage = 0f;
    private String mInnerText;
    private int mMainBackgroundColor = Color.LTGRAY;
    private int mPercentageBackgroundColor = Color.DKGRAY;
    private int mInnerBackgroundColor = Color.WHITE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setPercentageTextSize(14);
    }

    public void setPercentage(float percentage) {
        mPercentage = percentage;
        invalidate();
    }

    public void setInnerText(String text) {
        mInnerText = text;
        invalidate();
    }

    public void setMainBackgroundColor(int color) {
        mMainBackgroundColor = color;
        invalidate();
    }

    public void setPercentageBackgroundColor(int color) {
        mPercentageBackgroundColor = color;
        invalidate();
    }

    public void setInnerBackgroundColor(int color) {
        mInnerBackgroundColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    /** Size in sp. */
    public void setPercentageTextSize(float size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mBounds.set(left, top, left + size, top + size);
        mPaint.setColor(mMainBackgroundColor);
        canvas.drawOval(mBounds, mPaint);
        mPaint.setColor(mPercentageBackgroundColor);
        canvas.drawArc(mBounds, -90f, 360f * mPercentage / 100f, true, mPaint);
        float inset = size * 0.15f;
        mBounds.inset(inset, inset);
        mPaint.setColor(mInnerBackgroundColor);
        canvas.drawOval(mBounds, mPaint);
        String text = mInnerText != null ? mInnerText : Math.round(mPercentage) + "%";
        float baseline = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, mBounds.centerX(), baseline, mTextPaint);
    }
}
