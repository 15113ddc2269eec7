package com.misalix.components;

/**
 * The slot a component takes in its ComponentActor: one component each for RENDER, HIT and
 * DYNAMIC, any number of BEHAVIORs (updated every act) and PARTs (keyed by tag).
 */
public enum Subsystem {
    RENDER, HIT, DYNAMIC, BEHAVIOR, PART
}
