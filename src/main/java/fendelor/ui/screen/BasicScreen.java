package fendelor.ui.screen;

/**
 * Base of the app's plain screens; it adds nothing of its own.
 */
public class BasicScreen {
}
