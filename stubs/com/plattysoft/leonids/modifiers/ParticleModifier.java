// Stand-in for the Leonids particle library's ParticleModifier: changes a live particle as time passes.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {

    /**
     * @param particle    the particle to change
     * @param miliseconds time since the particle was activated
     */
    void apply(Particle particle, long miliseconds);
}
