/*
 * Looks up sine and cosine, scaled by 100000, in a table keyed by the decimal string of the angle
 * in degrees. initTable must run first, and only multiples of 3 from 0 to 180 are found; for other
 * angles the table returns null and intValue throws NullPointerException.
 */
package unnamed;

import java.util.Hashtable;

public final class TrigTable {
    private static Hashtable table;
    private static int mirroredAngle;
    private static int lastValue;

    public static void initTable() {
        table = new Hashtable();
        // sine values scaled by 100000, in 3 degree steps
        int[] angleData = {
            0,     0,    3,  5234, 6,  10453,
            9,    15643, 12, 20791, 15, 25882, 18, 30902,
            21,   35837, 24, 40674, 27, 45400, 30, 50000,
            33,   54464, 36, 58779, 39, 62932, 42, 66913,
            45,   70711, 48, 74314, 51, 77715, 54, 80902,
            57,   83867, 60, 86603, 63, 89101, 66, 91355,
            69,   93358, 72, 95106, 75, 96593, 78, 97815,
            81,   98769, 84, 99452, 87, 99863, 90, 100000
        };
        for (int i = 0; i < angleData.length; i += 2) {
            table.put(String.valueOf(angleData[i]), new Integer(angleData[i + 1]));
        }
    }

    public static int sinScaled(int angle) {
        // Angles over 90 use sin(180 - a): 150 reads key 30 and gives 50000.
        mirroredAngle = angle > 90 ? 180 - angle : angle;
        lastValue = ((Integer)table.get(String.valueOf(mirroredAngle))).intValue();
        return lastValue;
    }

    public static int cosScaled(int angle) {
        // cos(a) is sin(90 - a) up to 90 and -sin(a - 90) above: 120 reads key 30 and returns
        // -50000.
        mirroredAngle = angle > 90 ? angle - 90 : 90 - angle;
        lastValue = ((Integer)table.get(String.valueOf(mirroredAngle))).intValue();
        if (angle <= 90) {
            return lastValue;
        }
        return -lastValue;
    }
}
