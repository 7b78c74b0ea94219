// Stand-in for the method entry of the ORB the code is written against: a skeleton lists one per
// operation, and the dispatch hands the entry of the requested operation back to its _execute.
package org.omg.CORBA.portable;

public class MethodPointer {
  public String name;
  public int interface_id;
  public int method_id;

  public MethodPointer(String name, int interface_id, int method_id)
  {
    this.name = name;
    this.interface_id = interface_id;
    this.method_id = method_id;
  }
}
