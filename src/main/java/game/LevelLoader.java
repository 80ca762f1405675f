/*
 * Loads a level's map objects from a stored LevelRecord into the static entries list, then serves
 * terrain queries and blast handling over them. loadLevel parses the record bytes into MapObjects,
 * using cached images where present and requesting the rest through Network. onImageLoaded fills
 * those images in, counts arrivals and closes the loading dialog once all expected images have
 * come. applyHud sets the surface level, HUD panel and theme from the same record. hitTest, onHit,
 * spawnEffects and updateAll work on the loaded entries during play, and the image cache size is
 * bounded by battle mode.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import game.coreLG.GameCanvas;

public final class LevelLoader {

    /**
     * Map objects of the loaded level; loadLevel and addEntry both append without clearing.
     */
    public static Vector entries;
    public static byte stage;
    public static Vector records;
    public static String[] names;
    public static String[] hints;
    /**
     * Raised by applyHud when the record carries a theme, and cleared at the start of each
     * loadLevel.
     */
    public static boolean pending;
    public static byte theme;
    public static Sprites hudPanel;
    /**
     * CachedImage entries in arrival order, oldest first, trimmed in onImageLoaded.
     */
    private static Vector imageCache;
    /**
     * Ids listed here get false as MapObject's last constructor argument; all others get true.
     */
    public static short[] solidTiles;
    public static int mapWidth;
    public static int mapHeight;
    public int levelId;
    /**
     * Number of distinct images loadLevel requested, and how many onImageLoaded has received
     * since.
     */
    private int expectedCount = 0;
    private int loadedCount = 0;

    public static void cinitclone() {
        entries = new Vector();
        records = new Vector();
        imageCache = new Vector();
    }

    /**
     * lvl must equal the kind of some stored record; when several match, the last one's data is
     * used.
     */
    public final void loadLevel(int lvl) {
        pending = false;
        levelId = lvl;

        byte[] tileData = null;
        for (int i = 0; i < records.size(); i++) {
            LevelRecord rec = (LevelRecord) records.elementAt(i);
            if (rec.kind == lvl) {
                tileData = rec.data;
            }
        }

        expectedCount = 0;
        loadedCount = 0;

        // Header: width, height, object count; then 5 bytes per object (id, x, y)
        int pos = 0;
        mapWidth = GameMath.readShort(pos, tileData);
        pos += 2;
        mapHeight = GameMath.readShort(pos, tileData);
        pos += 2;

        // The count is one signed byte, so at most 127 objects fit.
        int count = tileData[pos++];
        int[] tileIds = new int[count];
        // This local table, not the static pending flag, collects one key per missing id.
        Hashtable pending = new Hashtable();

        for (int i = 0; i < count; i++) {
            tileIds[i] = tileData[pos];

            // A cached image is used directly; otherwise the object starts with no image and
            // onImageLoaded fills it in later.
            if (hasCachedImage(tileIds[i])) {
                MapObject m = new MapObject(
                        tileIds[i],
                        GameMath.readShort(pos + 1, tileData),
                        GameMath.readShort(pos + 3, tileData),
                        getCachedImage(tileIds[i]),
                        !containsSolid(tileIds[i]));
                entries.addElement(m);
            } else {
                MapObject m = new MapObject(
                        tileIds[i],
                        GameMath.readShort(pos + 1, tileData),
                        GameMath.readShort(pos + 3, tileData),
                        null,
                        !containsSolid(tileIds[i]));
                entries.addElement(m);

                // Request each missing image only once
                if (!pending.containsKey(String.valueOf(tileIds[i]))) {
                    Network.getInstance().requestIcon((byte) 2, (byte) tileIds[i], (byte) -1);
                }
                // put replaces a repeated key, so the table size counts distinct ids: missing ids
                // 3, 3, 7 give expectedCount 2.
                pending.put(String.valueOf(tileIds[i]), new CachedImage(null, tileIds[i]));
            }

            pos += 5;
        }

        expectedCount = pending.size();

        // With nothing to fetch, the practice-loaded message goes out here; otherwise
        // onImageLoaded sends it when the last image arrives.
        if (pending.size() == 0 && GameMenu.practiceRequested) {
            GameMenu.practiceRequested = false;
            Network.getInstance().sendLoaded((byte) 0);
        }

        // The dialog closes now only if no image is outstanding.
        if (expectedCount == 0) {
            GameCanvas.closeDialog();
        }
    }

    /**
     * surfaceY = mapHeight - (top + bottom image heights) + 37; e.g. mapHeight 400 with heights 40
     * and 60 gives 337. Outside mode 2, the first record whose kind equals levelId then adjusts
     * it, and each short param of -1 leaves its value unchanged.
     */
    public final void applyHud() {
        Sprites.surfaceY = mapHeight
                - (Sprites.topImage.getHeight()
                + Sprites.bottomImage.getHeight()) + 37;

        if (BattleScreen.mode != 2) {
            for (int i = 0; i < records.size(); i++) {
                LevelRecord rec = (LevelRecord) records.elementAt(i);
                if (levelId == rec.kind) {
                    hudPanel = new Sprites((byte) rec.shortParam0);
                    if (rec.shortParam1 != -1) {
                        hudPanel.posX = rec.shortParam1;
                    }
                    if (rec.shortParam2 != -1) {
                        // posY is stored 100 less than the record value.
                        hudPanel.posY = rec.shortParam2 - 100;
                    }
                    if (rec.shortParam3 != -1) {
                        // Shifts the surface line, e.g. 337 with shortParam3 20 becomes 357.
                        Sprites.surfaceY += rec.shortParam3;
                    }
                    if (rec.shortParam4 != -1) {
                        // Setting a theme also raises the static pending flag.
                        theme = (byte) rec.shortParam4;
                        pending = true;
                    }
                    return;
                }
            }
        }
    }

    public static void clearRecords() {
        records.removeAllElements();
    }

    /**
     * Linear scan; solidTiles must be set before loadLevel runs.
     */
    private static boolean containsSolid(int tileId) {
        for (int i = 0; i < solidTiles.length; i++) {
            if (tileId == solidTiles[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives img to every entry with that type id, so one download serves all objects sharing it.
     * The equality test fires once, so later arrivals beyond expectedCount do not close the dialog
     * again.
     */
    public final void onImageLoaded(int id, Image img) {
        for (int i = 0; i < entries.size(); i++) {
            MapObject m = (MapObject) entries.elementAt(i);
            if (m.typeId == id) {
                m.setImage(img);
            }
        }

        loadedCount++;
        if (loadedCount == expectedCount) {
            GameCanvas.closeDialog();

            if (GameMenu.practiceRequested) {
                GameMenu.practiceRequested = false;
                Network.getInstance().sendLoaded((byte) 0);
            }
        }

        // Every delivered image is cached, whether or not loadLevel asked for it.
        imageCache.addElement(new CachedImage(img, id));

        // The cache keeps at most 5 images in mode 2 and 30 otherwise, dropping the oldest first.
        // In mode 2, adding a sixth image gives size 6, and the loop removes the first one.
        byte limit = (byte) (BattleScreen.mode == 2 ? 5 : 30);

        if (imageCache.size() >= limit) {
            while (imageCache.size() > limit) {
                imageCache.removeElementAt(0);
            }
        }

    }

    /**
     * First match in cache order wins.
     */
    private static boolean hasCachedImage(int id) {
        for (int i = 0; i < imageCache.size(); i++) {
            CachedImage e = (CachedImage) imageCache.elementAt(i);
            if (e.id == id) {
                return true;
            }
        }
        return false;
    }

    private static Image getCachedImage(int id) {
        for (int i = 0; i < imageCache.size(); i++) {
            CachedImage e = (CachedImage) imageCache.elementAt(i);
            if (e.id == id) {
                return e.image;
            }
        }
        return null;
    }

    /**
     * True only when an entry of that id already has pixel data; getFrames returns the first
     * matching entry's pixels even when they are null.
     */
    public static boolean hasSprite(int id) {
        for (int i = 0; i < entries.size(); i++) {
            MapObject m = (MapObject) entries.elementAt(i);
            if (m.pixels != null && m.typeId == id) {
                return true;
            }
        }
        return false;
    }

    public static int[] getFrames(int id) {
        for (int i = 0; i < entries.size(); i++) {
            MapObject m = (MapObject) entries.elementAt(i);
            if (m.typeId == id) {
                return m.pixels;
            }
        }
        return null;
    }

    public static void addEntry(MapObject m) {
        entries.addElement(m);
    }

    /**
     * A point is solid when it lies inside an object's rectangle and the pixel at the local offset
     * passes GameMath.hasTopByte. Objects are checked in list order, and the first hit returns.
     */
    public static boolean hitTest(int px, int py) {
        for (int i = 0; i < entries.size(); i++) {
            MapObject m = (MapObject) entries.elementAt(i);
            if (GameMath.pointInRect(px, py, m.x, m.y, m.width, m.height)
                    && GameMath.hasTopByte(m.pixelAt(px - m.x, py - m.y))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when splashes were spawned, or in mode 2 when more than 3 sprites are live,
     * which skips spawning. Returns false when y is above the theme's line or the type is not 0, 1
     * or 2.
     */
    public static boolean spawnEffects(int x, int y, byte type) {
        if (BattleScreen.mode == 2 && (BattleScreen.sprites.size() > 3
                || (BattleScreen.mode == 1 && BattleScreen.sprites.size() > 6))) {
            return true;
        }

        // Theme 0 uses Effect sprites at or below surfaceY + 48; themes 1 and 2 use particles at
        // or below floorY with particle type 6 or 14. Types 0, 1 and 2 spawn one, two or three
        // splashes.
        if (theme == 0) {
            if (y >= Sprites.surfaceY + 48) {
                switch (type) {
                    case 0:
                        new Effect(x, y, (byte) 2);
                        return true;
                    case 1:
                        new Effect(x, y - 5, (byte) 2);
                        new Effect(x, y + 6, (byte) 2);
                        return true;
                    case 2:
                        new Effect(x, y - 10, (byte) 2);
                        new Effect(x + 12, y, (byte) 2);
                        new Effect(x - 12, y, (byte) 2);
                        return true;
                    default:
                        break;
                }
            }
        } else if (theme == 1) {
            if (y >= Sprites.floorY) {
                switch (type) {
                    case 0:
                        // Each particle gets a random sideways speed and a negative vertical
                        // speed; the extra particles of larger types get wider or stronger ranges.
                        BattleScreen.particleSystem.spawn(x, y,
                                GameMath.randomRange(-4, 4), GameMath.randomRange(-11, -9), (byte) 6);
                        return true;
                    case 1:
                        BattleScreen.particleSystem.spawn(x, y,
                                GameMath.randomRange(-4, 4), GameMath.randomRange(-14, -12), (byte) 6);
                        BattleScreen.particleSystem.spawn(x, y,
                                GameMath.randomRange(-6, 6), GameMath.randomRange(-11, -9), (byte) 6);
                        return true;
                    case 2:
                        BattleScreen.particleSystem.spawn(x, y,
                                GameMath.randomRange(-4, 4), GameMath.randomRange(-13, -11), (byte) 6);
                        BattleScreen.particleSystem.spawn(x, y,
                                GameMath.randomRange(-6, 6), GameMath.randomRange(-11, -9), (byte) 6);
                        BattleScreen.particleSystem.spawn(x, y,
                                GameMath.randomRange(-2, 2), GameMath.randomRange(-17, -15), (byte) 6);
                        return true;
                    default:
                        break;
                }
            }
        } else if (theme == 2 && y >= Sprites.floorY) {
            switch (type) {
                case 0:
                    BattleScreen.particleSystem.spawn(x, y,
                            GameMath.randomRange(-4, 4), GameMath.randomRange(-11, -9), (byte) 14);
                    return true;
                case 1:
                    BattleScreen.particleSystem.spawn(x, y,
                            GameMath.randomRange(-4, 4), GameMath.randomRange(-14, -12), (byte) 14);
                    BattleScreen.particleSystem.spawn(x, y,
                            GameMath.randomRange(-6, 6), GameMath.randomRange(-11, -9), (byte) 14);
                    return true;
                case 2:
                    BattleScreen.particleSystem.spawn(x, y,
                            GameMath.randomRange(-4, 4), GameMath.randomRange(-13, -11), (byte) 14);
                    BattleScreen.particleSystem.spawn(x, y,
                            GameMath.randomRange(-6, 6), GameMath.randomRange(-11, -9), (byte) 14);
                    BattleScreen.particleSystem.spawn(x, y,
                            GameMath.randomRange(-2, 2), GameMath.randomRange(-17, -15), (byte) 14);
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Hit box is hitWidth by hitHeight for the type, centred on (x, y); every breakable entry
     * overlapping it receives applyHit at the same point.
     */
    public final void onHit(int x, int y, byte type) {

        int hitW = MapObject.hitWidth(type);
        int hitH = MapObject.hitHeight(type);

        for (int i = 0; i < entries.size(); i++) {
            if (((MapObject) entries.elementAt(i)).breakable) {
                MapObject obj = (MapObject) entries.elementAt(i);
                if (GameMath.rectsOverlap(x - hitW / 2, y - hitH / 2, hitW, hitH,
                        obj.x, obj.y, obj.width, obj.height)) {
                    ((MapObject) entries.elementAt(i)).applyHit(x, y, type);
                }
            }
        }

        // A player is hit when the point 12 px above its position lies in the box. It recoils with
        // direction 0 when the blast x is at or left of it, else 2, unless its state is 5 or its
        // itemUsed is 30. Every hit player loses its ground and is flagged to fall.
        for (int i = 0; i < PlayerRoster.players.length; i++) {
            if (PlayerRoster.players[i] != null) {
                if (GameMath.pointInRect(PlayerRoster.players[i].posX, PlayerRoster.players[i].posY - 12,
                        x - hitW / 2, y - hitH / 2, hitW, hitH)) {
                    if (PlayerRoster.players[i].state != 5 && PlayerRoster.players[i].itemUsed != 30) {
                        PlayerRoster.players[i].startRecoil(
                                x <= PlayerRoster.players[i].posX ? 0 : 2);
                    }
                    PlayerRoster.players[i].grounded = false;
                    PlayerRoster.players[i].pendingFall = true;
                    PlayerRoster.players[i].hitFlag = true;
                }

                // Drop the player down until it touches terrain again
                if (PlayerRoster.players[i].kind == 16) {
                    // Stepping stops at the first solid pixel or once groundY passes mapHeight,
                    // and it runs for every kind 16 player, hit or not.
                    while (!hitTest(PlayerRoster.players[i].posX, PlayerRoster.players[i].groundY)) {
                        PlayerRoster.players[i].groundY++;
                        if (PlayerRoster.players[i].groundY > mapHeight) {
                            break;
                        }
                    }
                }
            }
        }

        // Every marker not already pending is flagged to recheck after the terrain change.
        for (int i = 0; i < BattleScreen.markers.size(); i++) {
            Mover wp = (Mover) BattleScreen.markers.elementAt(i);
            if (wp != null && !wp.checkPending) {
                wp.checkPending = true;
            }
        }
    }

    /**
     * Ticks the HUD panel, then each non-null map object.
     */
    public static void updateAll() {
        if (hudPanel != null) {
            hudPanel.update();
        }

        for (int i = 0; i < entries.size(); i++) {
            if (((MapObject) entries.elementAt(i)) != null) {
                ((MapObject) entries.elementAt(i)).update();
            }
        }
    }

    /**
     * Drops all static state; cinitclone must run again before entries, records or the cache are
     * used.
     */
    public static void clears() {
        entries      = null;
        stage        = 0;
        records      = null;
        names        = null;
        hints        = null;
        pending      = false;
        theme        = 0;
        hudPanel     = null;
        imageCache   = null;
        solidTiles   = null;
        mapWidth     = 0;
        mapHeight    = 0;
    }

    static {
        Static.regClass(30);
        cinitclone();
    }
}
