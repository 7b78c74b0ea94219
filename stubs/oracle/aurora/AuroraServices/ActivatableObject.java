// Stand-in for the session host's interface of a published class: each activation makes a new
// instance and asks it for the object to hand out.
package oracle.aurora.AuroraServices;

public interface ActivatableObject {
  public org.omg.CORBA.Object _initializeAuroraObject();
}
