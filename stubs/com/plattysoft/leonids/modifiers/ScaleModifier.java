// Stand-in for the Leonids particle library's ScaleModifier: scales a particle from one value to another between two times.
package com.plattysoft.leonids.modifiers;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {

    private final float mInitialValue;
    private final float mFinalValue;
    private final long mStartTime;
    private final long mEndTime;
    private final Interpolator mInterpolator = new LinearInterpolator();

    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mStartTime = startMilis;
        mEndTime = endMilis;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        if (miliseconds < mStartTime) {
            particle.mScale = mInitialValue;
        } else if (miliseconds > mEndTime) {
            particle.mScale = mFinalValue;
        } else {
            float fraction = mInterpolator.getInterpolation((miliseconds - mStartTime) * 1f / (mEndTime - mStartTime));
            particle.mScale = mInitialValue + (mFinalValue - mInitialValue) * fraction;
        }
    }
}
