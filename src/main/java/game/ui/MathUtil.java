/*
 * Static integer helpers: whole-degree trigonometry from lookup tables, angle finding, random
 * ranges, rectangle tests, square root, number and time formatting, and single-record RecordStore
 * access. The static block runs cinitclone to build the random source and the tables. The clears
 * method nulls them, and the table and random methods then fail until cinitclone runs again. Sines
 * are scaled so that 90 degrees gives 1024.
 */
package game.ui;

import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class MathUtil {

    private static Random random;
    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] tanRatioTable;

    static {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {
        random = new Random();
        sinTable = new short[91];
        sinTable[0] = 0;
        sinTable[1] = 18;
        sinTable[2] = 36;
        sinTable[3] = 54;
        sinTable[4] = 71;
        sinTable[5] = 89;
        sinTable[6] = 107;
        sinTable[7] = 125;
        sinTable[8] = 143;
        sinTable[9] = 160;
        sinTable[10] = 178;
        sinTable[11] = 195;
        sinTable[12] = 213;
        sinTable[13] = 230;
        sinTable[14] = 248;
        sinTable[15] = 265;
        sinTable[16] = 282;
        sinTable[17] = 299;
        sinTable[18] = 316;
        sinTable[19] = 333;
        sinTable[20] = 350;
        sinTable[21] = 367;
        sinTable[22] = 384;
        sinTable[23] = 400;
        sinTable[24] = 416;
        sinTable[25] = 433;
        sinTable[26] = 449;
        sinTable[27] = 465;
        sinTable[28] = 481;
        sinTable[29] = 496;
        sinTable[30] = 512;
        sinTable[31] = 527;
        sinTable[32] = 543;
        sinTable[33] = 558;
        sinTable[34] = 573;
        sinTable[35] = 587;
        sinTable[36] = 602;
        sinTable[37] = 616;
        sinTable[38] = 630;
        sinTable[39] = 644;
        sinTable[40] = 658;
        sinTable[41] = 672;
        sinTable[42] = 685;
        sinTable[43] = 698;
        sinTable[44] = 711;
        sinTable[45] = 724;
        sinTable[46] = 737;
        sinTable[47] = 749;
        sinTable[48] = 761;
        sinTable[49] = 773;
        sinTable[50] = 784;
        sinTable[51] = 796;
        sinTable[52] = 807;
        sinTable[53] = 818;
        sinTable[54] = 828;
        sinTable[55] = 839;
        sinTable[56] = 849;
        sinTable[57] = 859;
        sinTable[58] = 868;
        sinTable[59] = 878;
        sinTable[60] = 887;
        sinTable[61] = 896;
        sinTable[62] = 904;
        sinTable[63] = 912;
        sinTable[64] = 920;
        sinTable[65] = 928;
        sinTable[66] = 935;
        sinTable[67] = 943;
        sinTable[68] = 949;
        sinTable[69] = 956;
        sinTable[70] = 962;
        sinTable[71] = 968;
        sinTable[72] = 974;
        sinTable[73] = 979;
        sinTable[74] = 984;
        sinTable[75] = 989;
        sinTable[76] = 994;
        sinTable[77] = 998;
        sinTable[78] = 1002;
        sinTable[79] = 1005;
        sinTable[80] = 1008;
        sinTable[81] = 1011;
        sinTable[82] = 1014;
        sinTable[83] = 1016;
        sinTable[84] = 1018;
        sinTable[85] = 1020;
        sinTable[86] = 1022;
        sinTable[87] = 1023;
        sinTable[88] = 1023;
        sinTable[89] = 1024;
        sinTable[90] = 1024;
        cosTable = new short[91];
        tanRatioTable = new int[91];
        // Cosine mirrors sine, and the tangent ratio is sin*1024/cos, so 45 gives 1024; at 90,
        // where cosine is zero, the entry is Integer.MAX_VALUE instead of a division by zero.
        for (int i = 0; i <= 90; i++) {
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanRatioTable[i] = Integer.MAX_VALUE;
            } else {
                tanRatioTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    public static final int sin(int degrees) {
        // Folds the angle into the first-quadrant table and fixes the sign: 210 returns
        // -sinTable[30] = -512.
        degrees = normalizeAngle(degrees);
        if (degrees >= 0 && degrees < 90) {
            return sinTable[degrees];
        }
        if (degrees >= 90 && degrees < 180) {
            return sinTable[180 - degrees];
        }
        if (degrees >= 180 && degrees < 270) {
            return -sinTable[degrees - 180];
        }
        return -sinTable[360 - degrees];
    }

    public static final int cos(int degrees) {
        // Uses the same folding with cosine signs: 120 returns -cosTable[60] = -512.
        degrees = normalizeAngle(degrees);
        if (degrees >= 0 && degrees < 90) {
            return cosTable[degrees];
        }
        if (degrees >= 90 && degrees < 180) {
            return -cosTable[180 - degrees];
        }
        if (degrees >= 180 && degrees < 270) {
            return -cosTable[degrees - 180];
        }
        return cosTable[360 - degrees];
    }

    public static final int angleOf(int dx, int dy) {
        int angle;
        // Vertical vectors skip the division: positive dy gives 90, and zero or negative dy gives
        // 270.
        if (dx == 0) {
            if (dy > 0) {
                angle = 90;
            } else {
                angle = 270;
            }
            return angle;
        }
        // Scans for the first angle whose scaled tangent reaches |dy*1024/dx|, stopping at 90 at
        // the latest; the sign tests below then move it into the right quadrant. For dx = -10 and
        // dy = 10 the ratio is 1024, entry 44 is 987 and entry 45 is 1024, which gives 45 and then
        // 135.
        int ratio = Math.abs((dy << 10) / dx);
        angle = 0;
        while (true) {
            if (angle > 90) {
                angle = 0;
                break;
            }
            if (tanRatioTable[angle] >= ratio) {
                break;
            }
            angle++;
        }
        if (dy >= 0 && dx < 0) {
            angle = 180 - angle;
        }
        if (dy < 0 && dx < 0) {
            angle += 180;
        }
        if (dy < 0 && dx >= 0) {
            angle = 360 - angle;
        }
        return angle;
    }

    /**
     * Renders days, then "n ", then zero-padded hh:mm:ss; 90061 gives "1n 01:01:01".
     */
    public static String formatTime(int seconds, boolean showDays) {
        int days = seconds / 86400;
        seconds %= 86400;
        int hours = seconds / 3600;
        seconds %= 3600;
        int minutes = seconds / 60;
        int secs = seconds % 60;
        // Negative input leaves negative remainders, so each part is clamped to zero while days
        // keep their sign.
        if (secs < 0) {
            secs = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        if (hours < 0) {
            hours = 0;
        }
        return new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(days)).append("n ").append(hours >= 10 ? "" : "0").toString())).append(hours).append(":").append(minutes >= 10 ? "" : "0").append(minutes).append(":").append(secs >= 10 ? "" : "0").append(secs).toString();
    }

    public static final int normalizeAngle(int degrees) {
        // Corrects by one 360 only, so input must lie in -360..719 for a result in 0..359.
        if (degrees >= 360) {
            degrees -= 360;
        }
        if (degrees < 0) {
            degrees += 360;
        }
        return degrees;
    }

    // interval [a, b)
    public static int randomRange(int a, int b) {
        // b - a must be positive or nextInt throws; randomRange(1, 3) yields 1 or 2.
        return a + random.nextInt(b - a);
    }

    public static int randomInt(int bound) {
        // The remainder keeps the sign of nextInt(), so results span -(bound-1) to bound-1.
        return random.nextInt() % bound;
    }

    public static boolean hasHighBits(int value) {
        // True when any of the top eight bits is set: 0x01000000 is true, 0x00FFFFFF is false, and
        // every negative value is true.
        if (value >> 24 != 0) {
            return true;
        }
        return false;
    }

    public static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && px < rx + rw && py >= ry && py < ry + rh) {
            return true;
        }
        return false;
    }

    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // Edges are inclusive here, unlike the half-open test in pointInRect, so rectangles that
        // only touch count as overlapping.
        if (ax + aw >= bx && ax <= bx + bw && ay + ah >= by && ay <= by + bh) {
            return true;
        }
        return false;
    }

    public static int sqrt(int value) {
        int prev;
        if (value <= 0) {
            return 0;
        }
        // Repeats the Newton step e' = value/(2e) + e/2 until two estimates differ by at most one;
        // for 100 the estimates run 50, 26, 14, 10, 10.
        int estimate = (value + 1) / 2;
        do {
            prev = estimate;
            estimate = (value / (estimate << 1)) + (estimate / 2);
        } while (Math.abs(prev - estimate) > 1);
        return estimate;
    }

    public static final byte[] readRecord(String storeName) {
        try {
            // Reads record id 1 only; any failure, including a missing store, yields null.
            RecordStore store = lib.RecordStore.bpenRecordStore(storeName, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveByte(String storeName, int value) {
        writeRecord(new byte[]{(byte) value}, storeName);
    }

    /**
     * Encoded with the platform default charset, which readString also uses to decode.
     */
    public static void saveString(String storeName, String value) {
        writeRecord(value.getBytes(), storeName);
    }

    public static String readString(String storeName) {
        byte[] data = readRecord(storeName);
        if (data == null) {
            return "";
        }
        return new String(data);
    }

    public static int readByte(String storeName) {
        byte[] data = readRecord(storeName);
        // -1 means nothing is stored; the byte is sign-extended, so a saved 200 reads back as -56.
        if (data == null) {
            return -1;
        }
        return data[0];
    }

    public static final void writeRecord(byte[] data, String storeName) {
        try {
            // Creates the store if needed, then adds the first record or overwrites record 1,
            // which keeps one record per store; null data only opens the store, and exceptions are
            // dropped.
            RecordStore store = lib.RecordStore.bpenRecordStore(storeName, true);
            if (data != null) {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final static int readShort(int offset, byte[] data) {
        // Big-endian unsigned 16-bit value: bytes 0x01, 0x02 give 258.
        return (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
    }

    public static void deleteAllRecords() {
        try {
            // An exception ends the deletion loop silently, leaving the later stores in place.
            String[] stores = lib.RecordStore.bistRecordStores();
            if (stores != null) {
                for (int i = 0; i < stores.length; i++) {
                    lib.RecordStore.beleteRecordStore(stores[i]);
                }
            }
        } catch (Exception e) {
        }
    }

    public static Displacement bounce(Displacement d, int maxOffset) {
        // Steps the offset and reverses direction: moving down it turns once |offset| exceeds
        // maxOffset, and moving up once offset passes 5; the same object is changed and returned.
        d.offset += d.step;
        if (d.step == -1 && Math.abs(d.offset) > maxOffset) {
            d.step = -d.step;
        }
        if (d.step == 1 && d.offset > 5) {
            d.step = -d.step;
        }
        return d;
    }

    public static String formatThousands(int n) {
        String suffix = "";
        // Each pass prepends a dot and a zero-padded three-digit group until less than 1000
        // remains: 1234567 gives "1.234.567" and 5000 gives "5.000". The pass count, thousands
        // plus one, always reaches the leading group, and negative numbers come back unchanged.
        int groups = Math.abs(n / 1000) + 1;
        for (int i = 0; i < groups; i++) {
            if (n < 1000) {
                suffix = new StringBuffer(String.valueOf(n)).append(suffix).toString();
                break;
            }
            int k = n % 1000;
            if (k == 0) {
                suffix = new StringBuffer(".000").append(suffix).toString();
            } else if (k < 10) {
                suffix = new StringBuffer(".00").append(k).append(suffix).toString();
            } else if (k < 100) {
                suffix = new StringBuffer(".0").append(k).append(suffix).toString();
            } else {
                suffix = new StringBuffer(".").append(k).append(suffix).toString();
            }
            n /= 1000;
        }
        return suffix;
    }

    public static void clears() {
        random = null;
        sinTable = null;
        cosTable = null;
        tanRatioTable = null;
    }
}
