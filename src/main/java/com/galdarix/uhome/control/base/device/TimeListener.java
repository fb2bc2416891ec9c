/*
 * Broadcasts a long time value to every registered TimeListener and remembers the last value sent.
 * A listener registered after a broadcast gets that last value replayed at once, so late
 * subscribers still start with the current time.
 */
package com.galdarix.uhome.control.base.device;

import java.util.ArrayList;

public abstract  class TimeListener {

    private static  long lastTime = 0L;

    private static ArrayList<TimeListener> listeners = new ArrayList<>();

    public static void broadcastTime(long time){
        lastTime = time;
        for(TimeListener listener : listeners){
                listener.onTimeChanged(time);
         }
    }

    public static void register(TimeListener listener){
        if(listener!=null){
            listeners.add(listener);
          // Zero means no time has been broadcast yet, so nothing is replayed.
          if(lastTime!=0) listener.onTimeChanged(lastTime);
        }
    }

    public abstract void onTimeChanged(long utc);
}
