/*
 * Static integer helpers: degree-based trig scaled by 1024, direction finding, random numbers,
 * geometry tests, formatting and one-record RecordStore persistence. The trig tables and the
 * Random come from cinitclone, which the static block runs at class load. After clears, sin, cos,
 * angleOf and the random helpers need cinitclone again. saveRecord writes record 1 of a named
 * store and loadRecord reads it back, with the text and byte helpers converting on either side.
 */
package game;

import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class GameMath {
    private static Random random;
    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] tanTable;

    static {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {
        random = new Random();
        // sine of 0..90 degrees, scaled by 1024
        short[] sArr = new short[91];
        sArr[1] = 18;
        sArr[2] = 36;
        sArr[3] = 54;
        sArr[4] = 71;
        sArr[5] = 89;
        sArr[6] = 107;
        sArr[7] = 125;
        sArr[8] = 143;
        sArr[9] = 160;
        sArr[10] = 178;
        sArr[11] = 195;
        sArr[12] = 213;
        sArr[13] = 230;
        sArr[14] = 248;
        sArr[15] = 265;
        sArr[16] = 282;
        sArr[17] = 299;
        sArr[18] = 316;
        sArr[19] = 333;
        sArr[20] = 350;
        sArr[21] = 367;
        sArr[22] = 384;
        sArr[23] = 400;
        sArr[24] = 416;
        sArr[25] = 433;
        sArr[26] = 449;
        sArr[27] = 465;
        sArr[28] = 481;
        sArr[29] = 496;
        sArr[30] = 512;
        sArr[31] = 527;
        sArr[32] = 543;
        sArr[33] = 558;
        sArr[34] = 573;
        sArr[35] = 587;
        sArr[36] = 602;
        sArr[37] = 616;
        sArr[38] = 630;
        sArr[39] = 644;
        sArr[40] = 658;
        sArr[41] = 672;
        sArr[42] = 685;
        sArr[43] = 698;
        sArr[44] = 711;
        sArr[45] = 724;
        sArr[46] = 737;
        sArr[47] = 749;
        sArr[48] = 761;
        sArr[49] = 773;
        sArr[50] = 784;
        sArr[51] = 796;
        sArr[52] = 807;
        sArr[53] = 818;
        sArr[54] = 828;
        sArr[55] = 839;
        sArr[56] = 849;
        sArr[57] = 859;
        sArr[58] = 868;
        sArr[59] = 878;
        sArr[60] = 887;
        sArr[61] = 896;
        sArr[62] = 904;
        sArr[63] = 912;
        sArr[64] = 920;
        sArr[65] = 928;
        sArr[66] = 935;
        sArr[67] = 943;
        sArr[68] = 949;
        sArr[69] = 956;
        sArr[70] = 962;
        sArr[71] = 968;
        sArr[72] = 974;
        sArr[73] = 979;
        sArr[74] = 984;
        sArr[75] = 989;
        sArr[76] = 994;
        sArr[77] = 998;
        sArr[78] = 1002;
        sArr[79] = 1005;
        sArr[80] = 1008;
        sArr[81] = 1011;
        sArr[82] = 1014;
        sArr[83] = 1016;
        sArr[84] = 1018;
        sArr[85] = 1020;
        sArr[86] = 1022;
        sArr[87] = 1023;
        sArr[88] = 1023;
        sArr[89] = 1024;
        sArr[90] = 1024;
        sinTable = sArr;
        cosTable = new short[91];
        tanTable = new int[91];
        // cos(i) reuses sin(90-i). tan shifts the sine up 10 bits before dividing so it keeps the
        // 1024 scale: 45 gives (724<<10)/724 = 1024. At 90 the cosine is 0, so that entry gets
        // Integer.MAX_VALUE instead.
        for (int i = 0; i <= 90; i++) {
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = Integer.MAX_VALUE;
            } else {
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    /**
     * Folds the angle into 0..90 by quadrant symmetry and negates below the axis: sin(210) =
     * -sinTable[30] = -512, and sin(300) = -sinTable[60] = -887.
     */
    public static final int sin(int angle) {
        int normalizeAngle = normalizeAngle(angle);
        if (normalizeAngle >= 0 && normalizeAngle < 90) {
            return sinTable[normalizeAngle];
        }
        if (normalizeAngle >= 90 && normalizeAngle < 180) {
            return sinTable[180 - normalizeAngle];
        }
        if (normalizeAngle < 180 || normalizeAngle >= 270) {
            return -sinTable[360 - normalizeAngle];
        }
        return -sinTable[normalizeAngle - 180];
    }

    /**
     * Uses the same folding with cosine signs: cos(120) = -cosTable[60] = -512, and cos(300) =
     * cosTable[60] = 512.
     */
    public static final int cos(int angle) {
        int normalizeAngle = normalizeAngle(angle);
        if (normalizeAngle >= 0 && normalizeAngle < 90) {
            return cosTable[normalizeAngle];
        }
        if (normalizeAngle >= 90 && normalizeAngle < 180) {
            return -cosTable[180 - normalizeAngle];
        }
        if (normalizeAngle < 180 || normalizeAngle >= 270) {
            return cosTable[360 - normalizeAngle];
        }
        return -cosTable[normalizeAngle - 180];
    }

    /**
     * Gives the direction of (dx, dy) in whole degrees: (10, 10) gives 45, (-10, 10) gives 135 and
     * (10, -10) gives 315. A dx of 0 gives 90 when dy > 0 and 270 otherwise, including (0, 0).
     */
    public static final int angleOf(int dx, int dy) {
        if (dx == 0) {
            return dy > 0 ? 90 : 270;
        }
        int angle = 0;
        int abs = Math.abs((dy << 10) / dx);
        int index = 0;
        // The slope above is |dy/dx| scaled by 1024. The scan picks the first angle whose tangent
        // reaches it and ends by index 90, whose entry is Integer.MAX_VALUE.
        while (true) {
            if (index > 90) {
                break;
            } else if (tanTable[index] >= abs) {
                angle = index;
                break;
            } else {
                index++;
            }
        }
        if (dy >= 0 && dx < 0) {
            angle = 180 - angle;
        }
        if (dy < 0 && dx < 0) {
            angle += 180;
        }
        // With dx > 0 and dy < 0 the angle is mirrored, so a slope that rounds to 0 yields 360
        // rather than 0.
        return (dy >= 0 || dx < 0) ? angle : 360 - angle;
    }

    /**
     * 90061 splits into 1 day and 3661 seconds, giving "1n 01:01:01".
     */
    public static String formatDuration(int seconds, boolean flag) {
        int days = seconds / 86400;
        int dayRest = seconds % 86400;
        int hours = dayRest / 3600;
        int minutes = (dayRest % 3600) / 60;
        int secs = seconds % 60;
        // Negative input makes these remainders negative; they are clamped to 0, while days keeps
        // its sign.
        if (secs < 0) {
            secs = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        if (hours < 0) {
            hours = 0;
        }
        return days + "n " + (hours >= 10 ? "" : "0") + hours + ":" + (minutes >= 10 ? "" : "0") + minutes + ":" + (secs >= 10 ? "" : "0") + secs;
    }

    /**
     * Removes one wrap only, so results fall in 0..359 just for inputs from -360 to 719.
     */
    public static final int normalizeAngle(int angle) {
        int result = angle >= 360 ? angle - 360 : angle;
        return result < 0 ? result + 360 : result;
    }


    /**
     * Uniform over min..max-1; max must exceed min, because Random.nextInt rejects a non-positive
     * bound.
     */
    public static int randomRange(int min, int max) {
        return min + random.nextInt(max - min);
    }

    /**
     * Takes the sign of the raw random int, so results span -(bound-1)..bound-1.
     */
    public static int randomMod(int bound) {
        return random.nextInt() % bound;
    }

    public static boolean hasTopByte(int value) {
        return (value >> 24) != 0;
    }

    /**
     * Left and top edges count as inside; right and bottom edges do not.
     */
    public static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
    }

    /**
     * Edges are inclusive, so touching rectangles overlap: one at x 0 with width 10 overlaps one
     * at x 10.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax + aw >= bx && ax <= bx + bw && ay + ah >= by && ay <= by + bh;
    }

    /**
     * Runs Newton steps guess = value/(2*guess) + guess/2 until a step moves by at most 1: 100
     * runs 50, 26, 14, 10, 10 and returns 10. Zero and negative inputs give 0.
     */
    public static int isqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int guess = (value + 1) / 2;
        int previous;
        do {
            previous = guess;
            guess = (value / (guess << 1)) + (guess / 2);
        } while (Math.abs(previous - guess) > 1);
        return guess;
    }


    /**
     * Reads record 1 of an existing store without creating one; any exception, such as a missing
     * store or record, yields null.
     */
    public static final byte[] loadRecord(String recordName) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the low 8 bits are kept, and loadByte reads them signed, so 200 comes back as -56; a -1
     * from loadByte also means no record.
     */
    public static void saveInt(String recordName, int value) {
        saveRecord((new byte[]{(byte) value}), recordName);
    }

    public static void saveText(String recordName, String text) {
        saveRecord(text.getBytes(), recordName);
    }

    public static String loadText(String recordName) {
        byte[] data = loadRecord(recordName);
        if (data == null) {
            return "";
        }
        return new String(data);
    }

    public static int loadByte(String recordName) {
        byte[] data = loadRecord(recordName);
        if (data == null) {
            return -1;
        }
        return data[0];
    }

    /**
     * Creates the store if needed. The first write adds the record, which a new store numbers 1;
     * later writes overwrite record 1. Null data only creates the store, and exceptions are
     * swallowed.
     */
    public static final void saveRecord(byte[] data, String recordName) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, true);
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

    /**
     * Big-endian unsigned 16-bit read: bytes 0x01, 0x02 give 258.
     */
    public static final int readShort(int offset, byte[] data) {
        return ((data[offset] & 255) << 8) | (data[offset + 1] & 255);
    }

    public static void deleteAllStores() {
        try {
            String[] names = RecordStore.listRecordStores();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    RecordStore.deleteRecordStore(names[i]);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves offset by step and turns at the limits: going down it turns once |offset| exceeds
     * maxOffset, going up once offset exceeds 5. With maxOffset 3 it swings between -4 and 6. The
     * same object is changed and returned.
     */
    public static Displacement bounce(Displacement disp, int maxOffset) {
        disp.offset += disp.step;
        if (disp.step == -1 && Math.abs(disp.offset) > maxOffset) {
            disp.step = -disp.step;
        }
        if (disp.step == 1 && disp.offset > 5) {
            disp.step = -disp.step;
        }
        return disp;
    }

    /**
     * Builds dot-separated groups from the lowest three digits up: 1234567 gives ".567", then
     * ".234.567", then "1.234.567", where setting groups to group ends the loop. Values under
     * 1000, negatives included, return String.valueOf.
     */
    public static String formatMeters(int value) {
        String str = "";
        int groups = Math.abs(value / 1000) + 1;
        for (int group = 0; group < groups; group++) {
            if (value < 1000) {
                str = String.valueOf(value) + str;
                groups = group;
            } else {
                int part = value % 1000;
                if (part == 0) {
                    str = ".000" + str;
                } else if (part < 10) {
                    str = ".00" + part + str;
                } else if (part < 100) {
                    str = ".0" + part + str;
                } else {
                    str = "." + part + str;
                }
                value /= 1000;
            }
        }
        return str;
    }

    public static void clears() {
        random = null;
        sinTable = null;
        cosTable = null;
        tanTable = null;
    }
}
