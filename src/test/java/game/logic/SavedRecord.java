package game.logic;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/** Record 1 of the store "1911", read in the layout GameScreen.buildRecord writes. */
class SavedRecord {
    boolean[] unlocked = new boolean[6];
    int bestScore;
    String rankName;
    int ranks;
    boolean fullGame;
    int bulletPower;
    boolean unlimitedAmmo;

    static SavedRecord read() throws Exception {
        RecordStore store = RecordStore.openRecordStore("1911", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        SavedRecord r = new SavedRecord();
        for (int i = 0; i < 6; i++) {
            r.unlocked[i] = in.readBoolean();
        }
        r.bestScore = in.readInt();
        r.rankName = in.readUTF();
        r.ranks = in.readInt();
        for (int i = 0; i < r.ranks; i++) {
            in.readInt();
            in.readBoolean();
        }
        for (int i = in.readInt() + 16; i > 0; i--) {
            in.readInt();                   // queued rank ids, then the 16 rank levels
        }
        r.fullGame = in.readBoolean();
        r.bulletPower = in.readInt();
        r.unlimitedAmmo = in.readBoolean();
        return r;
    }
}
