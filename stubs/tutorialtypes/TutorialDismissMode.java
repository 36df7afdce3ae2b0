// Stand-in for the tutorial bubble library's dismiss mode (the library is not served here).
package tutorialtypes;

/**
 * anywhere: any tap on the overlay dismisses the bubble.
 */
public enum TutorialDismissMode {
    anywhere
}
