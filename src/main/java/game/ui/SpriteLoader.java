/*
 * Keeps the current map's terrain objects, the map records they come from and a small cache of
 * object images, as static Vectors created at class load. loadMap() parses a record's bytes into
 * GameObjects, asks Network for each image type not cached, and counts the types it waits for;
 * onImageLoaded() hands each arriving image to the matching objects, caches it and ends loading
 * once that count is met. applyMapRules() then sets background offset, side panel and stage from
 * the same record. During play collidesAt() tests terrain pixels, onHit() applies a blast to
 * terrain, players and falling objects, and spawnEffect() adds impact splashes suited to the
 * stage.
 */
package game.ui;

import game.ui.GameCanvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {
    /**
     * Terrain objects of the loaded map; loadMap appends to this list without clearing it.
     */
    public static Vector sprites;
    public static Vector records;
    /**
     * Cache of loaded images by type, oldest first, trimmed in onImageLoaded.
     */
    private static Vector images;
    public static boolean loaded;
    /**
     * Chooses the impact style in spawnEffect; set from the map record in applyMapRules.
     */
    public static byte stage;
    /**
     * Types listed here get false as the last GameObject constructor argument in loadMap.
     */
    public static short[] blockedIds;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Distinct image types loadMap is waiting for, and how many images have arrived since; loading
     * ends when the two match.
     */
    private int expectedCount;
    private int receivedCount;
    public static byte level;
    public static String[] names;
    public static String[] texts;
    public static Sprites panel;
    public int currentMap;

    public final void loadMap(int i) {
        loaded = false;
        this.currentMap = i;
        byte[] bArr = null;
        // The loop does not break, so when several records share the id the last one wins.
        for (int i2 = 0; i2 < records.size(); i2++) {
            MapRecord mapRecord = (MapRecord) records.elementAt(i2);
            if (mapRecord.mapId == i) {
                bArr = mapRecord.data;
            }
        }
        this.expectedCount = 0;
        this.receivedCount = 0;
        // header: width (2 bytes), height (2 bytes), object count (1 byte); then 5 bytes per object
        int i3 = 0;
        mapWidth = GameUtil.readShort(0, bArr);
        i3 += 2;
        mapHeight = GameUtil.readShort(2, bArr);
        i3 += 2;
        // Objects start at offset 5, five bytes each: a type byte, then x and y as two-byte values
        // read by GameUtil.readShort, so object 1 has its type at 10 and its x at 11.
        int[] iArr = new int[bArr[4]];
        i3++;
        Hashtable hashtable = new Hashtable();
        for (int i7 = 0; i7 < iArr.length; i7++) {
            iArr[i7] = bArr[i3];
            // Types already cached get their image now; the rest get null until onImageLoaded
            // supplies it.
            if (hasImage(iArr[i7])) {
                sprites.addElement(new GameObject(iArr[i7], GameUtil.readShort(i3 + 1, bArr), GameUtil.readShort(i3 + 3, bArr), getImage(iArr[i7]), !isBlocked(iArr[i7])));
            } else {
                sprites.addElement(new GameObject(iArr[i7], GameUtil.readShort(i3 + 1, bArr), GameUtil.readShort(i3 + 3, bArr), null, !isBlocked(iArr[i7])));
                // Keyed by the type as a string, so each missing type is requested once per call
                // however many objects use it.
                if (!hashtable.containsKey(String.valueOf(iArr[i7]))) {
                    Network.getInstance().requestImage((byte) 2, (byte) iArr[i7], (byte) -1);
                }
                hashtable.put(String.valueOf(iArr[i7]), new ImageEntry(null, iArr[i7]));
            }
            i3 += 5;
        }
        // Counts distinct missing types, not objects.
        this.expectedCount = hashtable.size();
        // With nothing to wait for, the ready message and end of loading happen here instead of in
        // onImageLoaded.
        if (hashtable.size() == 0 && ModeMenu.notifyFlag) {
            ModeMenu.notifyFlag = false;
            Network.getInstance().sendReady((byte) 0);
        }
        if (this.expectedCount == 0) {
            GameCanvas.endLoading();
        }
    }

    public final void applyMapRules() {
        // Sets backgroundY so that it plus both layer heights equals mapHeight + 37.
        Sprites.backgroundY = (mapHeight - (Sprites.farLayer.getHeight() + Sprites.nearLayer.getHeight())) + 37;
        // Game mode 2 keeps this default offset and builds no panel.
        if (BattleScreen.gameMode != 2) {
            for (int i = 0; i < records.size(); i++) {
                MapRecord mapRecord = (MapRecord) records.elementAt(i);
                if (this.currentMap == mapRecord.mapId) {
                    panel = new Sprites((byte) mapRecord.panelType);
                    // A field of -1 in the record means keep the default; panelY is shifted up by
                    // 100.
                    if (mapRecord.panelX != -1) {
                        panel.x = mapRecord.panelX;
                    }
                    if (mapRecord.panelY != -1) {
                        panel.y = mapRecord.panelY - 100;
                    }
                    if (mapRecord.groundOffset != -1) {
                        Sprites.backgroundY += mapRecord.groundOffset;
                    }
                    // loaded becomes true only when the record names a stage.
                    if (mapRecord.stage != -1) {
                        stage = (byte) mapRecord.stage;
                        loaded = true;
                        return;
                    }
                    return;
                }
            }
        }
    }

    public static void clearRecords() {
        records.removeAllElements();
    }

    private static boolean isBlocked(int i) {
        for (int i2 = 0; i2 < blockedIds.length; i2++) {
            if (i == blockedIds[i2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs once per arriving image. Every object of that type gets it and the received count
     * rises; when it equals expectedCount, loading ends and a pending ready message is sent. The
     * equality test fires once, so later calls do not repeat it.
     */
    public final void onImageLoaded(int iSpriteType, Image image) {
        for (int i = 0; i < sprites.size(); i++) {
            GameObject gameObject = (GameObject) sprites.elementAt(i);
            if (gameObject.type == iSpriteType) {
                gameObject.setImage(image);
            }
        }
        this.receivedCount++;
        if (this.receivedCount == this.expectedCount) {
            GameCanvas.endLoading();
            if (ModeMenu.notifyFlag) {
                ModeMenu.notifyFlag = false;
                Network.getInstance().sendReady((byte) 0);
            }
        }
        images.addElement(new ImageEntry(image, iSpriteType));
        // The cache holds at most 30 images, or 5 in game mode 2, dropping the oldest first: a
        // 31st entry with a cap of 30 removes index 0.
        byte b = (byte) (BattleScreen.gameMode != 2 ? 30 : 5);
        if (images.size() >= b) {
            while (images.size() > b) {
                images.removeElementAt(0);
            }
        }
        new StringBuffer("[u] Image map size= ").append(images.size());
    }

    /**
     * hasImage and getImage scan the cache and use the first entry of the type.
     */
    private static boolean hasImage(int iSpriteType) {
        for (int i = 0; i < images.size(); i++) {
            if (((ImageEntry) images.elementAt(i)).id == iSpriteType) {
                return true;
            }
        }
        return false;
    }

    private static Image getImage(int iSpriteType) {
        for (int i = 0; i < images.size(); i++) {
            ImageEntry imageEntry = (ImageEntry) images.elementAt(i);
            if (imageEntry.id == iSpriteType) {
                return imageEntry.image;
            }
        }
        return null;
    }

    /**
     * Only objects whose pixels are present count here.
     */
    public static boolean hasSprite(int iSpriteType) {
        for (int i = 0; i < sprites.size(); i++) {
            GameObject gameObject = (GameObject) sprites.elementAt(i);
            if (gameObject.pixels != null && gameObject.type == iSpriteType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first object's pixels even when they are null, and null when no object has the
     * type.
     */
    public static int[] getSpriteData(int iSpriteType) {
        for (int i = 0; i < sprites.size(); i++) {
            GameObject gameObject = (GameObject) sprites.elementAt(i);
            if (gameObject.type == iSpriteType) {
                return gameObject.pixels;
            }
        }
        return null;
    }

    public static void addSprite(GameObject gameObject) {
        sprites.addElement(gameObject);
    }

    /**
     * True when the point lies inside some object's bounds and the pixel at that object's local
     * offset passes GameUtil.hasHighBits.
     */
    public static boolean collidesAt(int i, int i2) {
        for (int i3 = 0; i3 < sprites.size(); i3++) {
            GameObject gameObject = (GameObject) sprites.elementAt(i3);
            if (GameUtil.pointInRect(i, i2, gameObject.x, gameObject.y, gameObject.width, gameObject.height) && GameUtil.hasHighBits(gameObject.getPixel(i - gameObject.x, i2 - gameObject.y))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds an impact splash at (i, i2) with strength b from 0 to 2 and reports whether it was
     * handled. In game mode 2 with more than three effects running it returns true without adding
     * any.
     */
    public static boolean spawnEffect(int i, int i2, byte b) {
        if (BattleScreen.gameMode == 2) {
            if (BattleScreen.sprites.size() > 3) {
                return true;
            }
            if (BattleScreen.gameMode == 1 && BattleScreen.sprites.size() > 6) {
                return true;
            }
        }
        // Stage 0 adds one to three Effects of kind 2 spread around the point, but only when i2 is
        // at least backgroundY + 48; higher up it returns false.
        if (stage == 0) {
            if (i2 < Sprites.backgroundY + 48) {
                return false;
            }
            switch (b) {
                case 0:
                    new Effect(i, i2, (byte) 2);
                    return true;
                case 1:
                    new Effect(i, i2 - 5, (byte) 2);
                    new Effect(i, i2 + 6, (byte) 2);
                    return true;
                case 2:
                    new Effect(i, i2 - 10, (byte) 2);
                    new Effect(i + 12, i2, (byte) 2);
                    new Effect(i - 12, i2, (byte) 2);
                    return true;
            }
        } else if (stage == 1) {
            // Stages 1 and 2 need the point at or below Sprites.groundY and add one to three
            // particles to BattleScreen.terrainEffects with random sideways and upward speeds,
            // type 6 in stage 1 and 14 in stage 2; a larger b adds faster ones. Any other b or
            // stage returns false.
            if (i2 < Sprites.groundY) {
                return false;
            }
            switch (b) {
                case 0:
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-11, -9), (byte) 6);
                    return true;
                case 1:
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-14, -12), (byte) 6);
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 6);
                    return true;
                case 2:
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-13, -11), (byte) 6);
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 6);
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-2, 2), GameUtil.randomRange(-17, -15), (byte) 6);
                    return true;
            }
        } else if (stage == 2) {
            if (i2 < Sprites.groundY) {
                return false;
            }
            switch (b) {
                case 0:
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-11, -9), (byte) 14);
                    return true;
                case 1:
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-14, -12), (byte) 14);
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 14);
                    return true;
                case 2:
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-13, -11), (byte) 14);
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 14);
                    BattleScreen.terrainEffects.addParticle(i, i2, GameUtil.randomRange(-2, 2), GameUtil.randomRange(-17, -15), (byte) 14);
                    return true;
            }
        }
        return false;
    }

    /**
     * Applies a blast of effectType centred on (x, y) with a rectangle sized by
     * GameObject.holeWidth and holeHeight: a 20 by 10 hole covers x - 10 to x + 10 and y - 5 to y
     * + 5.
     */
    public final void onHit(int x, int y, byte effectType) {
        new StringBuffer("[u] x= ").append(x).append(" y=").append(y);
        int effectWidth = GameObject.holeWidth(effectType);
        int effectHeight = GameObject.holeHeight(effectType);
        for (int i = 0; i < sprites.size(); i++) {
            // Only destructible objects overlapping the rectangle are exploded.
            if (((GameObject) sprites.elementAt(i)).destructible && GameUtil.rectsOverlap(x - (effectWidth / 2), y - (effectHeight / 2), effectWidth, effectHeight, ((GameObject) sprites.elementAt(i)).x, ((GameObject) sprites.elementAt(i)).y, ((GameObject) sprites.elementAt(i)).width, ((GameObject) sprites.elementAt(i)).height)) {
                ((GameObject) sprites.elementAt(i)).explode(x, y, effectType);
            }
        }
        for (int i2 = 0; i2 < PlayerManager.players.length; i2++) {
            if (PlayerManager.players[i2] != null) {
                // A player is hit when the point 12 pixels above its position lies in the
                // rectangle.
                if (GameUtil.pointInRect(PlayerManager.players[i2].x, PlayerManager.players[i2].y - 12, x - (effectWidth / 2), y - (effectHeight / 2), effectWidth, effectHeight)) {
                    // Players in state 5 or with skill 30 skip the knock-back but are still made
                    // to recheck falling; the knock direction is 2 when the blast is right of the
                    // player, else 0.
                    if (PlayerManager.players[i2].state != 5 && PlayerManager.players[i2].skill != 30) {
                        PlayerManager.players[i2].knockBack(x > PlayerManager.players[i2].x ? 2 : 0);
                    }
                    PlayerManager.players[i2].grounded = false;
                    PlayerManager.players[i2].checkFall = true;
                    PlayerManager.players[i2].moved = true;
                }
                // Runs for every kind 16 player, hit or not, moving footY down to the terrain left
                // after the blast.
                if (PlayerManager.players[i2].kind == 16) {
                    // drop down until solid ground is found or the map bottom is passed
                    while (!collidesAt(PlayerManager.players[i2].x, PlayerManager.players[i2].footY)) {
                        PlayerManager.players[i2].footY++;
                        if (PlayerManager.players[i2].footY > mapHeight) {
                            break;
                        }
                    }
                }
            }
        }
        // Every falling object is flagged through checkPending.
        int i3 = 0;
        while (i3 < BattleScreen.effects.size()) {
            Falling falling = (Falling) BattleScreen.effects.elementAt(i3);
            if (falling != null && !falling.checkPending) {
                falling.checkPending = true;
            }
            i3++;
        }
    }

    /**
     * Advances the panel, if any, and every terrain object once per call.
     */
    public static void update() {
        if (panel != null) {
            panel.update();
        }
        for (int i = 0; i < sprites.size(); i++) {
            if (((GameObject) sprites.elementAt(i)) != null) {
                ((GameObject) sprites.elementAt(i)).update();
            }
        }
    }

    public SpriteLoader() {
        this.expectedCount = 0;
        this.receivedCount = 0;
    }

    /**
     * Creates the three shared Vectors; clears() sets them to null, so this must run again before
     * the loader is reused.
     */
    public static void cinitclone() {
        sprites = new Vector();
        records = new Vector();
        images = new Vector();
    }

    /**
     * Resets all static map state and drops the shared Vectors.
     */
    public static void clears() {
        sprites = null;
        stage = (byte) 0;
        records = null;
        names = null;
        texts = null;
        loaded = false;
        level = (byte) 0;
        panel = null;
        images = null;
        blockedIds = null;
        mapWidth = 0;
        mapHeight = 0;
    }

    static {
        // Registers the class with Static, then creates the shared Vectors.
        Static.regClass(30);
        cinitclone();
    }
}
