package com.esotericsoftware.spine;

/**
 * A game callback tied to a moment of an animation: registered on an AnimationState's hook, it is
 * invoked each time a track playing the named animation passes the given time. invoke returns
 * true when the callback is done, which takes it off the hook; false keeps it for the next pass.
 */
public class MyUevent {
    String animationName;
    float time;
    Object userData;

    /**
     * For instances that get their fields from reset before being registered.
     */
    public MyUevent() {
    }

    public MyUevent(String animationName, float time, Object userData) {
        reset(animationName, time, userData);
    }

    /** Lets one instance be registered again for another animation or time. */
    public void reset(String animationName, float time, Object userData) {
        this.animationName = animationName;
        this.time = time;
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    /**
     * @param trackIndex the track whose animation passed the time
     * @param userData this event's user data
     * @return true to be unregistered, false to fire again on the next pass
     */
    public boolean invoke(int trackIndex, Object userData) {
        // By default nothing happens and the event stays registered, so subclasses override this.
        return false;
    }
}
