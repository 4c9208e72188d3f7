// Stand-in for the Leonids particle library's ParticleSystem: a one-shot burst of image particles drawn over a parent view.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final ViewGroup mParentView;
    private final int mMaxParticles;
    private final long mTimeToLive;
    private final float mDpToPxScale;
    private final int[] mParentLocation = new int[2];
    private final Random mRandom = new Random();
    private final List<Particle> mParticles = new ArrayList<>();
    private final List<Particle> mActiveParticles = new ArrayList<>();
    private final List<ParticleModifier> mModifiers = new ArrayList<>();

    private float mSpeedMinX, mSpeedMaxX, mSpeedMinY, mSpeedMaxY;
    private float mAcceleration;
    private int mAccelerationAngle;
    private int mMinRotation, mMaxRotation;
    private float mRotationSpeed;

    public ParticleSystem(Activity a, int maxParticles, int drawableRedId, long timeToLive, int parentViewId) {
        mParentView = (ViewGroup) a.findViewById(parentViewId);
        mMaxParticles = maxParticles;
        mTimeToLive = timeToLive;
        DisplayMetrics displayMetrics = a.getResources().getDisplayMetrics();
        mDpToPxScale = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bitmap = toBitmap(ContextCompat.getDrawable(a, drawableRedId));
        for (int i = 0; i < maxParticles; i++) {
            mParticles.add(new Particle(bitmap));
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Any other drawable, an AnimationDrawable included, is drawn once into a still bitmap, 24
        // px a side when it has no size; Leonids animates the frames of an AnimationDrawable.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 24;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 24;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Speeds in dp per millisecond along x and y. */
    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        mSpeedMinX = speedMinX * mDpToPxScale;
        mSpeedMaxX = speedMaxX * mDpToPxScale;
        mSpeedMinY = speedMinY * mDpToPxScale;
        mSpeedMaxY = speedMaxY * mDpToPxScale;
        return this;
    }

    /** Acceleration in px per square millisecond, angle in degrees (90 is down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mAcceleration = acceleration;
        mAccelerationAngle = angle;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mMinRotation = minAngle;
        mMaxRotation = maxAngle;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        mRotationSpeed = rotationSpeed;
        return this;
    }

    /** Fades every particle from opaque to transparent over the last milisecondsBeforeEnd of its life. */
    public ParticleSystem setFadeOut(final long milisecondsBeforeEnd, final Interpolator interpolator) {
        mModifiers.add(new ParticleModifier() {
            @Override
            public void apply(Particle particle, long miliseconds) {
                long start = mTimeToLive - milisecondsBeforeEnd;
                if (miliseconds < start) {
                    particle.mAlpha = 255;
                } else {
                    float fraction = interpolator.getInterpolation((miliseconds - start) * 1f / milisecondsBeforeEnd);
                    particle.mAlpha = (int) (255 - 255 * Math.min(1f, fraction));
                }
            }
        });
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /** Emits numParticles at once from the centre of the emitter view and lets them live out their time. */
    public void oneShot(View emiter, int numParticles) {
        int[] location = new int[2];
        emiter.getLocationInWindow(location);
        mParentView.getLocationInWindow(mParentLocation);
        float emitterX = location[0] + emiter.getWidth() / 2 - mParentLocation[0];
        float emitterY = location[1] + emiter.getHeight() / 2 - mParentLocation[1];
        double angle = Math.toRadians(mAccelerationAngle);
        for (int i = 0; i < numParticles && i < mMaxParticles; i++) {
            Particle particle = mParticles.get(i);
            particle.mSpeedX = mSpeedMinX + mRandom.nextFloat() * (mSpeedMaxX - mSpeedMinX);
            particle.mSpeedY = mSpeedMinY + mRandom.nextFloat() * (mSpeedMaxY - mSpeedMinY);
            particle.mAccelerationX = (float) (mAcceleration * Math.cos(angle));
            particle.mAccelerationY = (float) (mAcceleration * Math.sin(angle));
            particle.mInitialRotation = mMinRotation + mRandom.nextInt(mMaxRotation - mMinRotation + 1);
            particle.mRotationSpeed = mRotationSpeed;
            particle.configure(mTimeToLive, emitterX, emitterY, mModifiers);
            mActiveParticles.add(particle);
        }
        final ParticleField field = new ParticleField(mParentView.getContext());
        mParentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) mTimeToLive);
        animator.setDuration(mTimeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long miliseconds = (Integer) animation.getAnimatedValue();
                for (int i = mActiveParticles.size() - 1; i >= 0; i--) {
                    if (!mActiveParticles.get(i).update(miliseconds)) {
                        mActiveParticles.remove(i);
                    }
                }
                field.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mParentView.removeView(field);
                mActiveParticles.clear();
            }
        });
        animator.start();
    }

    private class ParticleField extends View {

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : mActiveParticles) {
                particle.draw(canvas);
            }
        }
    }
}
