// Stand-in for PlayerAnimator's TransformType.
package dev.kosmx.playerAnim.api;

/**
 * Only POSITION here; PlayerAnimator also has ROTATION, SCALE and BEND.
 */
public enum TransformType {
    POSITION
}
