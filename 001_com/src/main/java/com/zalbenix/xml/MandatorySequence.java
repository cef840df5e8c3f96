package com.zalbenix.xml;

import java.util.Vector;

/**
 * Children that must all appear, in this order. Particles are ElementInfo, VectorHolder (a choice),
 * MandatorySequence or ElementVectors.removedMarker; the vector is kept, not copied.
 */
public class MandatorySequence
{
  Vector particles;

  public MandatorySequence(Vector particles)
  {
    this.particles = particles;
  }

  public Vector getParticles()
  {
    return particles;
  }

  public Vector getElements()
  {
    return particles;
  }

  /**
   * True when a particle is itself a group (choice or sequence), so the sequence has a structure
   * to show; false for a plain run of elements.
   */
  public boolean isSequence()
  {
    for (int i = 0; i < particles.size(); i++)
      if (!(particles.elementAt(i) instanceof ElementInfo))
        return true;
    return false;
  }
}
