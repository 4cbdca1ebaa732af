/*
 * Multi-tap text entry for a numeric keypad, plus key code checks for the delete and soft keys. A
 * new digit inserts the first character of its group. Pressing the same digit again cycles through
 * the group and overwrites the character before the caret. Each press restarts a 600 ms timer that
 * runs CleanupTask. The state is static, so every text field shares one pending key.
 */
package unnamed;

import java.util.Timer;

public final class InputMode {

    public static boolean uppercase = false;

    /**
     * The index is the digit, so key 2 cycles a, b, c, å, ä, 2 and then wraps.
     */
    private static String[] letterGroups = {" 0", ".:/,'?!1", "abcåä2", "def3", "ghi4", "jkl5", "mnoö6", "pqrs7", "tuv8", "wxyz9"};
    private static String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
  
    private static int tapIndex;
    /**
     * -1 means no key is pending, so the next digit starts a new character.
     */
    private static int lastKey = -1;
    private static Timer commitTimer;



    public static void setUppercase(boolean b) {
        uppercase = b;
    }

    public static final boolean isDeleteKey(int keyCode) {
        return keyCode == -3 ||
               keyCode == -61 ||
               keyCode == 2;
    }

    /**
     * -1 counts as the left soft key only on the platforms isSpecialPlatform accepts.
     */
    public static boolean isLeftSoftKey(int keyCode) {
        return keyCode == -6 ||
              (isSpecialPlatform() && keyCode == -1) ||
              (keyCode == 111); // o
    }

    public static boolean isRightSoftKey(int keyCode) {
        return keyCode == -7 ||
              (isSpecialPlatform() && keyCode == -4) ||
              (keyCode == 113); // q
    }

    public static synchronized void resetKey() {
        lastKey = -1;
    }
    
    private static boolean isSpecialPlatform() {
        // String.valueOf turns a missing property into "null", so toLowerCase can't throw.
        String s = String.valueOf(System.getProperty("microedition.platform"));
        return s.toLowerCase().equals("s65") || s.toLowerCase().equals("cx75") || s.toLowerCase().equals("m75");
    }

    public static void handleKeyPress(int key, TextInputField textField, boolean isPIN) {
        String[] groups = letterGroups;
        if (commitTimer != null) {
            commitTimer.cancel();
        }

        if (key >= 0 && key < groups.length) {
        if (key != lastKey) {
            resetKey();
            tapIndex = 0;
            lastKey = key;

            char ch = groups[lastKey].charAt(tapIndex);
            if (InputMode.uppercase) {
                ch = Character.toUpperCase(ch);
            }
            textField.insertChar(ch);

          } else {
              // Same key again: step and wrap, so on key 3 the fifth press returns to d.
              tapIndex++;
              if (tapIndex >= groups[lastKey].length()) {
                  tapIndex = 0;
              }
              char ch = groups[lastKey].charAt(tapIndex);
              if (InputMode.uppercase) {
                  ch = Character.toUpperCase(ch);
              }
              // At caret 0 nothing is replaced, but the field still repaints.
              if (textField.caretPosition > 0) {
                  // Replace character
                  textField.text = textField.text.substring(0, textField.caretPosition - 1)
                          + ch + textField.text.substring(textField.caretPosition);
              }
              textField.requestRepaint();
          }

          // Prepare commit timer
          commitTimer = new Timer();
          commitTimer.schedule(new CleanupTask(), 600);

        } else {
          // Any other key ends the pending cycle.
          lastKey = -1;
        }
    }
}
