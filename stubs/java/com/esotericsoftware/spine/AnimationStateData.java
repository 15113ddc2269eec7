// Stand-in for the Spine runtime (2.1 era): the skeleton data an AnimationState plays, and the
// cross-fade time between its animations.
package com.esotericsoftware.spine;

public class AnimationStateData {
    final SkeletonData skeletonData;
    float defaultMix;

    public AnimationStateData(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
    }

    public SkeletonData getSkeletonData() {
        return skeletonData;
    }

    public void setDefaultMix(float defaultMix) {
        this.defaultMix = defaultMix;
    }
}
