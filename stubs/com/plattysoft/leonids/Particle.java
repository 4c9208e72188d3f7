// Stand-in for the Leonids particle library's Particle: one bitmap moving, turning, scaling and fading over its life.
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.List;

public class Particle {

    public float mScale = 1f;
    public int mAlpha = 255;
    public float mInitialRotation = 0f;
    public float mRotationSpeed = 0f;
    public float mSpeedX = 0f;
    public float mSpeedY = 0f;
    public float mAccelerationX;
    public float mAccelerationY;

    protected Bitmap mImage;

    private float mCurrentX;
    private float mCurrentY;
    private float mRotation;
    private float mStartingX;
    private float mStartingY;
    private long mTimeToLive;
    private List<ParticleModifier> mModifiers;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint();

    public Particle(Bitmap bitmap) {
        mImage = bitmap;
    }

    void configure(long timeToLive, float emitterX, float emitterY, List<ParticleModifier> modifiers) {
        mTimeToLive = timeToLive;
        mStartingX = emitterX;
        mStartingY = emitterY;
        mCurrentX = emitterX;
        mCurrentY = emitterY;
        mModifiers = modifiers;
    }

    /** Moves the particle to its state at the given time; false once its life is over. */
    boolean update(long miliseconds) {
        if (miliseconds > mTimeToLive) {
            return false;
        }
        mCurrentX = mStartingX + mSpeedX * miliseconds + mAccelerationX * miliseconds * miliseconds;
        mCurrentY = mStartingY + mSpeedY * miliseconds + mAccelerationY * miliseconds * miliseconds;
        mRotation = mInitialRotation + mRotationSpeed * miliseconds / 1000;
        for (ParticleModifier modifier : mModifiers) {
            modifier.apply(this, miliseconds);
        }
        return true;
    }

    void draw(Canvas canvas) {
        int halfWidth = mImage.getWidth() / 2;
        int halfHeight = mImage.getHeight() / 2;
        mMatrix.reset();
        mMatrix.postRotate(mRotation, halfWidth, halfHeight);
        mMatrix.postScale(mScale, mScale, halfWidth, halfHeight);
        mMatrix.postTranslate(mCurrentX - halfWidth, mCurrentY - halfHeight);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mImage, mMatrix, mPaint);
    }
}
