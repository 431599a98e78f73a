/*
 * Holds one static, process-wide list of BitFlags listeners and hands each event to every listener
 * whose flags include its code. broadcast wraps a bare code in a fresh ParamMap, dispatchEvent
 * reuses the caller's map, and deliverEvent skips the flag test for a single listener.
 */
package game;

import java.util.Vector;

public final class EventBus {

   private static Vector listeners = new Vector(10, 5);

   public static final void broadcast(int eventID) {
      ParamMap event = new ParamMap(1);
      event.code = eventID;

      for(int i = 0; i < listeners.size(); ++i) {
         BitFlags listener = (BitFlags)listeners.elementAt(i);
         if(listener.hasFlag(eventID)) {
            listener.onEvent(event);
         }
      }

   }

   public static final void dispatchEvent(ParamMap event) {
      int eventID = event.code;

      // Size is re-read on each pass, so a listener removed inside onEvent shifts the later ones
      // down a slot.
      for(int i = 0; i < listeners.size(); ++i) {
         if(i <= listeners.size() - 1) {
            BitFlags listener = (BitFlags)listeners.elementAt(i);
            if(listener.hasFlag(eventID)) {
               listener.onEvent(event);
            }
         }
      }

   }

   public static final void deliverEvent(ParamMap event, BitFlags listener) {
      listener.onEvent(event);
   }

   public static final void addListener(BitFlags listener) {
      if(listeners.indexOf(listener) < 0) {
         listeners.addElement(listener);
      }

   }

   public static final void removeListener(BitFlags listener) {
      listeners.removeElement(listener);
   }

   public static final void clearListeners() {
      listeners.removeAllElements();
   }
}
