package billing;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside billing SDK, which cannot be had here. It charges nothing and always
 * answers unpaid. Only test code sets paid, to play behind the activation.
 */
public class Payment {
    public static boolean paid;

    /** Asks to buy item id under name; true only when paid. */
    public static boolean request(MIDlet midlet, Display display, int id, String name, int kind) {
        System.out.println("Payment.request " + id + " " + name + " = " + paid);
        return paid;
    }
}
