/*
 * Shared softkey commands for the player screens. Fields of an interface are implicitly public,
 * static and final, so every class that uses them gets the same Command instances, and handlers
 * can tell commands apart by identity.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandSet {

    final Command addCommand = new Command("Add", Command.SCREEN, 0);
    final Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
    final Command exitCommand = new Command("Exit", Command.EXIT, 0);
    static final Command inputCodeCommand = createInputCodeCommand();
    final Command backCommand = new Command("Back", Command.BACK, 0);
    final Command okCommand = new Command("Ok", Command.SCREEN, 0);
    final Command helpCommand = new Command("Help", Command.SCREEN, 0);
    final Command clearCommand = new Command("Clear", Command.BACK, 0);
    final Command saveCommand = new Command("Save", Command.SCREEN, 0);
    final Command hideCommand = new Command("Hide", Command.SCREEN, 0);
    final Command sendLogsCommand = new Command("Send Logs", Command.SCREEN, 0);
    final Command noCommand = createNoCommand();
    final Command yesCommand = new Command("Yes", Command.SCREEN, 0);
    final Command loginCommand = new Command("Login", Command.SCREEN, 0);

    /**
     * Each assignment replaces the previous one, so the result is an "Ok" SCREEN command. It
     * shares its label and type with okCommand but is a separate object, so identity checks still
     * tell the two apart.
     */
    static Command createInputCodeCommand() {
        Command cmd1 = new Command("Exit", Command.EXIT, 0);
        cmd1 = new Command("Input code", Command.SCREEN, 0);
        cmd1 = new Command("Ok", Command.SCREEN, 0);
        return cmd1;
    }

    /**
     * The result is the "No" command with BACK type, which is what noCommand holds.
     */
    static Command createNoCommand() {
        Command cmd1 = new Command("Upgrade", Command.SCREEN, 0);
        cmd1 = new Command("No", Command.BACK, 0);
        return cmd1;
    }

}
