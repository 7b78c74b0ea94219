// Stand-in for the ORB class of the ORB the code is written against. It wraps a served ORB
// (org.omg.CORBA.ORB) and hands out its object adapter.
package com.visigenic.vbroker.orb;

import java.util.Properties;

import org.omg.CORBA.BOA;

public class ORB {
  private org.omg.CORBA.ORB orb;
  private BOA boa;

  public ORB(org.omg.CORBA.ORB orb)
  {
    this.orb = orb;
    this.boa = new BOA(orb);
  }

  /**
   * The served ORB this one hands on to.
   */
  public org.omg.CORBA.ORB orb()
  {
    return orb;
  }

  /**
   * The one adapter of this ORB, whatever the name and properties.
   */
  public BOA BOA_init(String name, Properties props)
  {
    return boa;
  }
}
