// Stand-in for the basic object adapter of the ORB the code is written against. It hands on to
// the served ORB, which serves every object connected to it.
package org.omg.CORBA;

public class BOA {
  private ORB orb;

  public BOA(ORB orb)
  {
    this.orb = orb;
  }

  /**
   * Makes the servant reachable: connects it to the ORB.
   */
  public void obj_is_ready(org.omg.CORBA.Object obj)
  {
    orb.connect(obj);
  }
}
