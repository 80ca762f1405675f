/*
 * Holds one level's raw map bytes, its kind used as level id, and five shorts copied from param,
 * which needs at least five elements.
 */
package game;

public final class LevelRecord {

    public byte[] data;
    public byte kind;
    public short shortParam0;
    public short shortParam1;
    public short shortParam2;
    public short shortParam3;
    public short shortParam4;

    public LevelRecord(byte data[], byte kind, short param[])
    {
        this.data = data;
        this.kind = kind;
        shortParam0 = param[0];
        shortParam1 = param[1];
        shortParam2 = param[2];
        shortParam3 = param[3];
        shortParam4 = param[4];
    }
}
