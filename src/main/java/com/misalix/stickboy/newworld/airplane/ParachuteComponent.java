/*
 * Two flags for a parachute enemy, both starting true: flying can be set either way, while the
 * shield can only be turned off.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.PartComponent;

public class ParachuteComponent extends PartComponent {
    boolean flying_ = true;
    boolean shield_ = true;
    public void destroy_shield(){
        shield_ = false;
    }
    public boolean has_shield(){
        return shield_;
    }
    public void set_flying(boolean flying){
        flying_ = flying;
    }
    public boolean is_flying(){
        return flying_;
    }
}
