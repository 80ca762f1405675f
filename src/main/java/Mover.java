/**
 * Object that falls under gravity until it lands on the terrain and bursts
 * into effects once it is activated.
 */
public class Mover
{
    /**
     * Creates the object and spawns its start effect.
     * @param returnRow      value stored in {@code column}
     * @param returnCol      start x, stored in {@code row}
     * @param nextLetterRow  start y, stored in {@code level}
     */
    public Mover(int returnRow,
                 int returnCol,
                 int nextLetterRow)
    {
        this.column = returnRow;
        this.row = returnCol;
        this.level = nextLetterRow;
        // The start effect uses the same x and y that row and level now hold.
        new Effect(returnCol, nextLetterRow, (byte) 1);
    }
    
    
    /**
     * One tick: an active object bursts and leaves markers, yet the ground check and fall step
     * below still run in this same call.
     */
    public final void advance()
    {
        if (this.active) {
            ((Camera) null).mode = 2;
            int[][] points = BattleScreen.computeBlastPoints(this.row, level);
            // points[0] supplies x and points[1] supplies y, so each needs at least seven entries.
            for (int i = 0;
                    i < 7; i++) {
                new Effect(points[0][i], points[1][i],
                            (byte) 7);
            }
            BattleScreen.markers.removeElement(this);
        }
        // needsCheck is cleared below, so this scan runs once per request; for row 100 it tests
        // columns 93 to 106 at the current level.
        if (this.needsCheck != false) {
            // Falls unless any of the 14 columns around it already touches the terrain.
            this.blocked = true;
            for (int i = 0;
                    i < 14; i++) {
                Board arena = BattleScreen.arena;
                if (Board.isSolid(this.row - 7 + i, level) != false) {
                    this.blocked = false;
                    this.speed = 0;
                    break;
                }
            }
            this.needsCheck = false;
        }
        if (this.blocked != false) {
            int startRow = this.row;
            int startLevel = level;
            // Speed grows before it is added, so from rest the drops are 1, 2 and 3 units, 6 in
            // all after three ticks.
            this.speed += 1;
            level += this.speed;
            for (int i = 0;
                    i < 14; i++) {
                Board arena = BattleScreen.arena;
                if (Board.isSolid(this.row - 7 + i, level) != false) {
                    this.blocked = false;
                    this.speed = 0;
                    int[] landing;
                    // When findLanding returns a point, its y replaces level; otherwise level
                    // stays where this step left it, and speed is already 0 for the next fall.
                    if ((landing = ((ItemData) null).findLanding(startRow, startLevel,
                                this.row, level)) != null) {
                        level = landing[1];
                        return;
                    }
                    return;
                }
            }
        }
    }
    
    
    public int column;
    
    
    public int row;
    
    
    public int level;
    
    
    public boolean active;
    
    
    /**
     * Set to make the next advance re-test the ground; cleared after that test.
     */
    public boolean needsCheck;
    
    
    private boolean blocked;
    
    
    private int speed;
    
    
    public static String[] frameNames;
    
    
    public static String[] nameTable;
    
    
    public static short[] shortTable;
    
    
    public static void cinitclone() {}
    
    
    public static void clears()
    {
        frameNames = null;
        nameTable = null;
        shortTable = null;
    }


    static
    {
        Static.regClass(11);
        cinitclone();
    }
}
