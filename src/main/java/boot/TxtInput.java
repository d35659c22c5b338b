/*
 * Shows one shared text entry form that collects a name, phone number or password for the menu.
 * initInput creates the single instance on first use, then rebuilds the form with a label, input
 * constraints and a hint text for the given mode before showing it. On Ok, the entry is checked
 * and stored in the Menu field chosen by the static mode; on No, the canvas is shown again without
 * storing anything.
 */
package boot;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TxtInput extends TextField implements CommandListener {

    public static Command cmdNo = new Command("No", Command.BACK, 1);
    public static Command cmdYes = new Command("Ok", Command.OK, 0);
    public static Form form;
    /**
     * Indexed by mode, so mode must be 0, 1 or 2; any other value fails here when the hint is
     * looked up.
     */
    public static final int[] textMode = {
        /*0 - name*/Txt.T_COM_LOGIN_MESS,
        /*1 - phone*/Txt.T_COM_PHONE_MESS,
        /*2 - password*/Txt.T_COM_PASS_MES};
    public static TxtInput instance;
    public static int mode = 0;

    public TxtInput() {
        // Entries are limited to 15 characters.
        super("", "", 15, TextField.ANY);
        form = new Form("Input form");
        form.setCommandListener(this);
        form.addCommand(cmdNo);
        form.addCommand(cmdYes);
        instance = this;

        form.append(instance);
        form.append(DevKit.byteToString(DevKit.textByIndex(textMode[mode])));
    }

    public static void initInput(String title, String dVal, int mode) {
        if (instance == null) {
            new TxtInput();
        }
        // Clears the items from the previous call or the constructor so the field and hint are not
        // appended twice.
        form.deleteAll();
        instance.setLabel(title);
        instance.setConstraints(mode == 0 ? TextField.ANY : (mode == 1 ? TextField.PHONENUMBER : TextField.PASSWORD));
        // Set after the constraints, as the previous mode's ones may refuse it.
        instance.setString(dVal);
        TxtInput.mode = mode;
        form.append(instance);
        form.append(DevKit.byteToString(DevKit.textByIndex(textMode[mode])));
        CarM.d.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdNo) {
            CarM.d.setCurrent(CarM.canvas);
        }
        if (c == cmdYes) {
            // Invalid input keeps the form on screen and stores nothing.
            if (checkValid()) {
                switch (mode) {
                    case 0:
                        Menu.name = getString();
                        break;
                    case 1:
                        Menu.phone = getString();
                        break;
                    case 2:
                        Menu.pass = getString();
                        break;
                }
                CarM.d.setCurrent(CarM.canvas);
                CarM.canvas.setFullScreenMode(true);
            }

        }
    }

    private boolean checkValid() {
        String s = getString();
        for (int i = 0; i < s.length(); i++) {
            // Lowercasing lets capitals pass: "Bob_1" is accepted, "a b" is rejected for the
            // space, and an empty string is accepted.
            char c = s.toLowerCase().charAt(i);
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9') && (c != '+')
                    && (c != '_')) {
                return false;
            }
        }
        return true;
    }
}
