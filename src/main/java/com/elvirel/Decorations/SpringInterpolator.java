/*
 * Maps animation progress through a damped cosine, so values overshoot and swing around 1.
 */
package com.elvirel.Decorations;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator
{
    double decay = 1;
    double frequency = 10;

    public SpringInterpolator(double decay,double frequency)
    {
        this.decay = decay;
        this.frequency = frequency;
    }

    // Damped oscillation that settles at 1
    @Override
    public float getInterpolation(float input) {
        // Input 0 gives -1·1·1+1 = 0. A larger decay makes the swings fade more slowly.
        return (float) (-1.0 * Math.pow(Math.E, -input/ decay) *
                Math.cos(frequency * input) + 1);
    }
}
