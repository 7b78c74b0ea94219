// Stand-in for the object type of the ORB the code is written against. It adds nothing to the
// standard org.omg.CORBA.Object.
package com.inprise.vbroker.CORBA;

public interface Object extends org.omg.CORBA.Object {
}
