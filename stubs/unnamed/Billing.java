// Small stand-in for the SMS payment SDK the game calls: no registry serves that SDK.
// It never charges anything and always answers unpaid.
package unnamed;

import game.logic.GameMidlet;
import game.logic.GameScreen;

public class Billing {
    /** Answer of purchase. Only test code may set it (through the MIDlet's class loader); main code never does. */
    public static boolean paid = false;

    private Billing() {
    }

    /** Offers an item; true means paid. The stand-in sends nothing and answers {@link #paid}. */
    public static boolean purchase(GameMidlet midlet, GameScreen screen, String offerText, String serviceCode,
            String channelCode, String feeCode, String x, int price) {
        return paid;
    }

    /** The stand-in keeps no counts: nothing in the game reads them back. */
    public static void setCount(String feeCode, int count) {
    }
}
