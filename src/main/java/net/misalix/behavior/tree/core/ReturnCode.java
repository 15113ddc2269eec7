/*
 * The three results a node gives its parent on each tick.
 */
package net.misalix.behavior.tree.core;

public enum ReturnCode {
    Failure, Success, Running
}
