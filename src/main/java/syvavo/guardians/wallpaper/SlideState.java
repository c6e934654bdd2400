/*
 * States of a slide: a rest state and, for each side, sliding out, held there, and sliding back
 * in.
 */
package syvavo.guardians.wallpaper;

public enum SlideState {
    Normal,
    SlidingOutLeft, Left, SlidingInLeft,
    SlidingOutRight, Right, SlidingInRight,
}
