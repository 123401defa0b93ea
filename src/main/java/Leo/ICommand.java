/*
 * A single no-argument action, used as the callback behind buttons, dialogs and text-box confirms.
 */
package Leo;

public interface ICommand {
    void action();
}
