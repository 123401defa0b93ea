package Leo;

/**
 * The formula (crafting) screen. The code only creates it (CCanvas) and compares the
 * current screen with it (CustomDisplay.show2); nothing shows it yet.
 */
public final class FomularDisplay extends CustomDisplay {
}
