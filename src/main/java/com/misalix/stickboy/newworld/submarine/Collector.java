/*
 * Records one enemy tag per collect call and prints the tags sorted, together with the total
 * number of calls.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the tags of enemies and counts them.
 */
public class Collector {
    
    List<String> list = new ArrayList<String>();
    int count;
    
    /**
     * Always returns true; the actor is ignored and duplicate tags are kept, so count always
     * equals the list size.
     */
    public boolean collect(ComponentActor actor, EnemyBehavior enemyComp) {
        count ++;
        list.add(enemyComp.tag);
        return true;
    }
    
    /**
     * Sorts the list in place; tags "b" and "a" produce "[ a, b ]=2", and an empty collector
     * produces "[  ]=0".
     */
    public String dump() {
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(' ');
        int n = list.size();
        if (n > 0) {
            sb.append(list.get(0));
        }
        for (int i = 1; i < n; i++) {
            sb.append(", ").append(list.get(i));
        }
        sb.append(" ]=");
        sb.append(count);
        return sb.toString();
    }

}
