// Stand-in for the tutorial bubble library's gravity type (the library is not served here).
package tutorialtypes;

/**
 * center: the bubble is centred on the target, below it when it fits there and above it otherwise.
 */
public enum TutorialGravity {
    center
}
