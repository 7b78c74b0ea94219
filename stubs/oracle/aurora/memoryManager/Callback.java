// Stand-in for the session host's end-of-call callback (see EndOfCallRegistry).
package oracle.aurora.memoryManager;

public interface Callback {
  public void act(Object arg);
}
