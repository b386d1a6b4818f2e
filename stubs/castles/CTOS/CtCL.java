// Stand-in for the Castles CTOS SDK's CTOS.CtCL (the device SDK is not served here): the
// contactless reader that io.vend.castles.CastlesSdk reaches by reflection, over an in-memory
// reader. Only what CastlesSdk calls, plus the own static methods a test or an example uses to
// put a card in the field, take it out and watch the power state and the polls. The reader is
// static, as there is one on a terminal, so every handle created through the no-arg constructor
// shares it.
package CTOS;

public class CtCL {
    private static final int ERR_POWER_OFF = 0x3A01;
    private static final int ERR_NO_CARD = 0x3A02;
    private static final int ERR_CARD_PRESENT = 0x3A03;

    private static boolean powered;
    private static byte[] card;
    private static int csnLen;
    private static int polls;

    public CtCL() {
    }

    public int powerOn() {
        synchronized (CtCL.class) {
            powered = true;
            return 0;
        }
    }

    public int powerOff() {
        synchronized (CtCL.class) {
            powered = false;
            csnLen = 0;
            return 0;
        }
    }

    /** Copies the CSN of the card in the field into csn; its length is then getPPPollingCSNLen. */
    public int ppPolling(byte[] csn, int timeoutMs) {
        synchronized (CtCL.class) {
            csnLen = 0;
            polls++;
            if (!powered) return ERR_POWER_OFF;
            if (card == null) return ERR_NO_CARD;
            csnLen = Math.min(card.length, csn.length);
            System.arraycopy(card, 0, csn, 0, csnLen);
            return 0;
        }
    }

    public int getPPPollingCSNLen() {
        synchronized (CtCL.class) {
            return csnLen;
        }
    }

    /** 0 once no card is in the field. */
    public int ppRemoval(int timeoutMs) {
        synchronized (CtCL.class) {
            if (!powered) return ERR_POWER_OFF;
            return card == null ? 0 : ERR_CARD_PRESENT;
        }
    }

    /** A card with this CSN enters the field. */
    public static synchronized void placeCard(byte... csn) {
        card = csn.clone();
    }

    /** The card leaves the field. */
    public static synchronized void removeCard() {
        card = null;
    }

    /** How many times the reader has been polled for a card. */
    public static synchronized int polls() {
        return polls;
    }

    public static synchronized boolean isPowered() {
        return powered;
    }

    /** Back to a reader that is off with no card. */
    public static synchronized void reset() {
        powered = false;
        card = null;
        csnLen = 0;
        polls = 0;
    }
}
