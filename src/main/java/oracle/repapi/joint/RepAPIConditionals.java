package oracle.repapi.joint;

/**
 * Marker interface of the classes that follow the conditions of the RepAPI protocol. It holds no
 * members.
 */
public interface RepAPIConditionals {
}
