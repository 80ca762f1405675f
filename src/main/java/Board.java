/*
 * Loads a level from stored LevelRecord bytes into a shared list of map objects and fetches
 * missing object images through Network. load counts the distinct missing ids, and onImageLoaded
 * counts arrivals; when they match, loading ends and a ready message goes out. layoutCurrent then
 * applies the record's ground line, sprite and phase. The same object list serves pixel collision
 * tests, hole punching and breaking in onTouch, per-frame updates, and phase-dependent impact
 * effects in triggerAction. All state is static apart from levelId and the two counters, and
 * clears nulls it.
 */
import coreLG.GameCanvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Board {



    /**
     * Map objects of the current level in load order; load and addObject append to it, and
     * collision, touch and update all walk it.
     */
    public static Vector levelObjects;
    public static byte levelType;
    /**
     * LevelRecord entries; load and layoutCurrent both pick the one whose kind equals the level
     * id.
     */
    public static Vector records;
    public static String[] messages;
    public static String[] hints;
    public static boolean finished;
    public static byte phase;
    public static Sprites currentSprite;
    /**
     * ImageEntry cache ordered oldest first; onImageLoaded fills and trims it, and load reads it
     * so an id already cached needs no new request.
     */
    private static Vector recentImages;
    /**
     * Ids whose map objects get false as the last constructor argument; load needs this array set
     * before it runs.
     */
    public static short[] blockedIds;
    public static int mapWidth;
    public static int mapHeight;
    public int levelId;
    /**
     * Distinct image ids requested by the last load; loading ends when receivedCount reaches this.
     */
    private int expectedCount = 0;
    private int receivedCount = 0;

    static 
    {
        // Registers the class and creates the three vectors, so they exist before any load or
        // lookup.
        Static.regClass(30);
        cinitclone();
    }

    public static void cinitclone()
    {
        levelObjects = new Vector();
        records = new Vector();
        recentImages = new Vector();
    }

    /**
     * Record layout: width short, height short, object count byte, then one 5-byte entry per
     * object. Cached images are attached at once; otherwise the object gets a null image and its
     * id is requested.
     */
    public final void load(int level)
    {
        Board.finished = false;
        levelId = level;
        byte rawMap[] = null;
        // There is no break, so if several records share the kind, the last one wins.
        for(int i = 0; i < records.size(); i++)
        {
            LevelRecord lf = (LevelRecord)records.elementAt(i);
            if(lf.kind == level)
                rawMap = lf.data;
        }

        // Reset before parsing so arrivals counted for an earlier level do not end this one early.
        expectedCount = 0;
        receivedCount = 0;
        int p = 0;
        mapWidth = GameUtil.readShort(p, rawMap);
        p += 2;
        mapHeight = GameUtil.readShort(p, rawMap);
        p += 2;
        int nObjects = rawMap[p];
        int ids[] = new int[nObjects];
        p++;
        // Keyed by the id as a string, so an id shared by many objects is requested once and
        // counted once in expectedCount.
        Hashtable missing = new Hashtable();
        // each object entry: id byte, x short, y short
        for(int j = 0; j < nObjects; j++)
        {
            ids[j] = rawMap[p];
            MapObject ha;
            if(hasImage(ids[j]))
            {
                ha = new MapObject(ids[j], GameUtil.readShort(p + 1, rawMap), GameUtil.readShort(p + 3, rawMap), getImage(ids[j]), !isBlocked(ids[j]));
                levelObjects.addElement(ha);
            } else
            {
                ha = new MapObject(ids[j], GameUtil.readShort(p + 1, rawMap), GameUtil.readShort(p + 3, rawMap), null, !isBlocked(ids[j]));
                levelObjects.addElement(ha);
                if(!missing.containsKey(String.valueOf(ids[j])))
                    Network.getInstance().requestImage((byte)2, (byte)ids[j], (byte)-1);
                missing.put(String.valueOf(ids[j]), new ImageEntry(null, ids[j]));
            }
            // Example: with 3 objects the entries start at offset 5, and the loop leaves p at 20.
            p += 5;
        }

        expectedCount = missing.size();
        // With nothing to fetch, onImageLoaded is never called, so the ready message has to be
        // sent here.
        if(missing.size() == 0 && Screen2.waitingForMap)
        {
            Screen2.waitingForMap = false;
            Network.getInstance().sendReady((byte)0);
        }
        if(expectedCount == 0)
            GameCanvas.endLoading();
    }

    public final void layoutCurrent()
    {
        // Example: mapHeight 400 with images 100 and 60 high gives groundY 400 - 160 + 37 = 277.
        Sprites.groundY = mapHeight - (Sprites.topImage.getHeight() + Sprites.bottomImage.getHeight()) + 37;
        // In mode 2 only the ground line is set; no record sprite or phase is applied.
        if(BattleScreen.mode == 2)
            return;
        for(int i = 0; i < records.size(); i++)
        {
            LevelRecord lf = (LevelRecord)records.elementAt(i);
            if(levelId != lf.kind)
                continue;
            currentSprite = new Sprites((byte)lf.shortParam0);
            // A value of -1 in params 1 to 4 leaves the related setting unchanged.
            if(lf.shortParam1 != -1)
                currentSprite.offsetX = lf.shortParam1;
            // The stored value is shifted by 100, so 250 gives offsetY 150.
            if(lf.shortParam2 != -1)
                currentSprite.offsetY = lf.shortParam2 - 100;
            if(lf.shortParam3 != -1)
                Sprites.groundY += lf.shortParam3;
            // A phase in the record also sets finished, which load had cleared.
            if(lf.shortParam4 != -1)
            {
                Board.phase = (byte)lf.shortParam4;
                Board.finished = true;
            }
            break;
        }

    }

    public static void clearRecords()
    {
        records.removeAllElements();
    }

    private static boolean isBlocked(int id)
    {
        for(int i = 0; i < blockedIds.length; i++)
            if(id == blockedIds[i])
                return true;

        return false;
    }

    /**
     * Gives the image to every object with this id, counts the arrival, and on the last expected
     * one ends loading and sends the ready message if a map was awaited.
     */
    public final void onImageLoaded(int id, Image image)
    {
        for(int i = 0; i < levelObjects.size(); i++)
        {
            MapObject ha;
            if((ha = (MapObject)levelObjects.elementAt(i)).id == id)
                ha.setImage(image);
        }

        // Counted per call rather than per id, so the total matches expectedCount only when each
        // requested id arrives once.
        receivedCount++;
        if(receivedCount == expectedCount)
        {
            GameCanvas.endLoading();
            if(Screen2.waitingForMap)
            {
                Screen2.waitingForMap = false;
                Network.getInstance().sendReady((byte)0);
            }
        }
        recentImages.addElement(new ImageEntry(image, id));
        // Cache size limit is 5 in mode 2 and 30 otherwise; the oldest entries go first. Example:
        // 31 entries with limit 30 removes index 0 once.
        byte limit = (byte)(BattleScreen.mode == 2 ? 5 : 30);
        if(recentImages.size() >= limit)
        {
            while(recentImages.size() > limit) 
                recentImages.removeElementAt(0);
        }
        new StringBuilder("[u] Image map size= ").append(recentImages.size());
    }

    private static boolean hasImage(int id)
    {
        for(int i = 0; i < recentImages.size(); i++)
            if(((ImageEntry)recentImages.elementAt(i)).id == id)
                return true;

        return false;
    }

    private static Image getImage(int id)
    {
        for(int i = 0; i < recentImages.size(); i++)
        {
            ImageEntry imgind;
            if((imgind = (ImageEntry)recentImages.elementAt(i)).id == id)
                return imgind.image;
        }

        return null;
    }

    /**
     * True only if an object with this id has non-null data; objects without data are passed over.
     */
    public static boolean hasLayer(int layer)
    {
        for(int i = 0; i < levelObjects.size(); i++)
        {
            MapObject ha;
            if((ha = (MapObject)levelObjects.elementAt(i)).data == null || ha.id != layer)
                continue; 
            return true;
        }

        return false;
    }

    /**
     * Returns the data of the first object with this id, which may itself be null; null also when
     * no object has the id.
     */
    public static int[] getSpriteData(int id)
    {
        for(int i = 0; i < levelObjects.size(); i++)
        {
            MapObject ha;
            if((ha = (MapObject)levelObjects.elementAt(i)).id == id)
                return ha.data;
        }

        return null;
    }

    public static void addObject(MapObject ha)
    {
        levelObjects.addElement(ha);
    }

    /**
     * A point collides when it is inside an object's box and the pixel at its local position is
     * solid. Example: an object at (100,50) tested at (110,60) reads pixel (10,10).
     */
    public static boolean collides(int x, int y)
    {
        for(int i = 0; i < levelObjects.size(); i++)
        {
            MapObject obj = (MapObject)levelObjects.elementAt(i);
            if(GameUtil.pointInRect(x, y, obj.x, obj.y, obj.width, obj.height))
            {
                if(GameUtil.isSolid(obj.pixelAt(x - obj.x, y - obj.y)))
                    return true;
            }
        }

        return false;
    }

    public static boolean triggerAction(int x, int y, byte mode)
    {
        // In mode 2, more than 3 entries in BattleScreen.sprites makes the call return true
        // without spawning anything.
        if(BattleScreen.mode == 2)
        {
            if(BattleScreen.sprites.size() > 3)
                return true;
            if(BattleScreen.mode == 1 && BattleScreen.sprites.size() > 6)
                return true;
        }
        // Phase 0 needs y at least 48 below groundY and spawns type-2 Effects: one at the point
        // for mode 0, two stacked vertically for mode 1, three in a triangle for mode 2.
        if(Board.phase == 0)
        {
            if(y < Sprites.groundY + 48)
                return false;
            switch(mode)
            {
            case 0:
                new Effect(x, y, (byte)2);
                return true;

            case 1:
                new Effect(x, y - 5, (byte)2);
                new Effect(x, y + 6, (byte)2);
                return true;

            case 2:
                new Effect(x, y - 10, (byte)2);
                new Effect(x + 12, y, (byte)2);
                new Effect(x - 12, y, (byte)2);
                return true;

            default:
                return false;
            }
        }
        // Phase 1 needs y at or below surfaceY and spawns one to three type-6 particles, each with
        // a random x speed and a y speed from a negative range.
        if(Board.phase == 1)
        {
            if(y < Sprites.surfaceY)
                return false;
            switch(mode)
            {
            case 0:
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-4, 4), GameUtil.random(-11, -9), (byte)6);
                return true;

            case 1:
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-4, 4), GameUtil.random(-14, -12), (byte)6);
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-6, 6), GameUtil.random(-11, -9), (byte)6);
                return true;

            case 2:
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-4, 4), GameUtil.random(-13, -11), (byte)6);
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-6, 6), GameUtil.random(-11, -9), (byte)6);
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-2, 2), GameUtil.random(-17, -15), (byte)6);
                return true;

            default:
                return false;
            }
        }
        // Phase 2 uses the same patterns as phase 1 with particle type 14; any other phase or mode
        // returns false.
        if(Board.phase == 2)
        {
            if(y < Sprites.surfaceY)
                return false;
            switch(mode)
            {
            case 0:
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-4, 4), GameUtil.random(-11, -9), (byte)14);
                return true;

            case 1:
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-4, 4), GameUtil.random(-14, -12), (byte)14);
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-6, 6), GameUtil.random(-11, -9), (byte)14);
                return true;

            case 2:
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-4, 4), GameUtil.random(-13, -11), (byte)14);
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-6, 6), GameUtil.random(-11, -9), (byte)14);
                BattleScreen.particleSystem.spawn(x, y, GameUtil.random(-2, 2), GameUtil.random(-17, -15), (byte)14);
                return true;

            default:
                return false;
            }
        } else
        {
            return false;
        }
    }

    public final void onTouch(int x, int y, byte touch)
    {
        new StringBuilder("[u] x= ").append(x).append(" y=").append(y);
        // The hole is a w by h box centred on the touch point. Example: w 30 and h 20 at (100,80)
        // give the box (85,70,30,20).
        int w = MapObject.holeWidth(touch);
        int h = MapObject.holeHeight(touch);
        for(int i = 0; i < levelObjects.size(); i++)
        {
            MapObject ha;
            if(!(ha = (MapObject)levelObjects.elementAt(i)).breakable || !GameUtil.rectsIntersect(x - w / 2, y - h / 2, w, h, ha.x, ha.y, ha.width, ha.height))
                continue;
            ((MapObject)levelObjects.elementAt(i)).explode(x, y, touch);
        }

        for(int i = 0; i < PlayerManager.players.length; i++)
        {
            if(PlayerManager.players[i] == null)
                continue;
            // A player counts as hit when the point 12 above its position lies in the hole box; it
            // loses ground contact and starts falling.
            if(GameUtil.pointInRect(PlayerManager.players[i].x, PlayerManager.players[i].y - 12, x - w / 2, y - h / 2, w, h))
            {
                // The facing change is skipped when animState is 5 or statusEffect is 30.
                if(PlayerManager.players[i].animState != 5 && PlayerManager.players[i].statusEffect != 30)
                    PlayerManager.players[i].setDirection(x > PlayerManager.players[i].x ? 2 : 0);
                PlayerManager.players[i].onGround = false;
                PlayerManager.players[i].falling = true;
                PlayerManager.players[i].needsUpdate = true;
            }
            // For type-16 players groundY moves down one pixel at a time until it hits a solid
            // pixel; the mapHeight check ends the walk when none lies below.
            if(PlayerManager.players[i].type != 16)
                continue;
            // drop down until the ground is reached
            while(!collides(PlayerManager.players[i].x, PlayerManager.players[i].groundY)) 
            {
                PlayerManager.players[i].groundY++;
                if(PlayerManager.players[i].groundY > Board.mapHeight)
                    break;
            }
        }

        // Flags every marker not already flagged, since the terrain around them may have changed.
        for(int i = 0; i < BattleScreen.markers.size(); i++)
        {
            Mover target;
            if((target = (Mover)BattleScreen.markers.elementAt(i)) == null || target.needsCheck)
                continue;
            target.needsCheck = true;
        }

    }

    /**
     * Updates the layout sprite first, then each non-null map object in list order.
     */
    public static void updateObjects()
    {
        if(currentSprite != null)
            currentSprite.update();
        for(int i = 0; i < levelObjects.size(); i++)
            if((MapObject)levelObjects.elementAt(i) != null)
                ((MapObject)levelObjects.elementAt(i)).update();

    }

    /**
     * Nulls all static state, including the vectors; cinitclone must run again before load or any
     * lookup walks them.
     */
    public static void clears()
    {
        levelObjects = null;
        levelType = 0;
        records = null;
        messages = null;
        hints = null;
        Board.finished = false;
        phase = 0;
        currentSprite = null;
        recentImages = null;
        blockedIds = null;
        mapWidth = 0;
        mapHeight = 0;
    }

}
