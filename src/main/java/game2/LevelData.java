/*
 * Loads a level's terrain objects from a binary record in `pending` and builds an Effect for each
 * one. It asks the server for any image not found in the bounded `imageMap` cache. `onImageLoaded`
 * attaches the images that arrive and, once the expected count is reached, stops the loading
 * screen and sends the ready signal. The rest of the class serves gameplay: pixel collision
 * against the Effects, explosions and particle sprays, and damage that carves terrain and knocks
 * back players. `load` must run before `layout` and `onImageLoaded`, because it sets levelId and
 * the expected image count.
 */
package game2;

import d.coreLG.GameCanvas;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class LevelData {

    public LevelData() {
        totalImages = 0;
        loadedImages = 0;
    }

    public final void load(int levelId) {
        loaded = false;
        this.levelId = levelId;
        byte[] data = null;
        // No break, so the last matching record wins.
        for (int i = 0; i < pending.size(); i++) {
            LevelRecord r;
            if ((r = (LevelRecord) pending.elementAt(i)).id == levelId) {
                data = r.data;
            }
        }
        totalImages = 0;
        loadedImages = 0;
        // Record layout: 2-byte width, 2-byte height, 1-byte object count, then 5 bytes per object
        // (id byte, x short, y short). For two objects the entries start at offsets 5 and 10, so
        // the record is 15 bytes long.
        int off = 0;
        width = MathUtil.readShort(0, data);
        off += 2;
        height = MathUtil.readShort(2, data);
        off += 2;
        byte bn = data[4];
        int[] imgIds = new int[bn];
        off++;
        Hashtable uniqueIds = new Hashtable();
        for (int i = 0; i < bn; i++) {
            imgIds[i] = data[off];
            // Cached images are attached at once. Otherwise the Effect starts without an image and
            // waits for `onImageLoaded`.
            if (hasImage(imgIds[i])) {
                // The last argument is false for ids listed in `ids`.
                Effect e = new Effect(imgIds[i], MathUtil.readShort(off + 1, data), MathUtil.readShort(off + 3, data), findImage(imgIds[i]), !isBlocked(imgIds[i]));
                // `levels` is not cleared here, so new Effects are added after whatever it already
                // holds.
                levels.addElement(e);
            } else {
                Effect e = new Effect(imgIds[i], MathUtil.readShort(off + 1, data), MathUtil.readShort(off + 3, data), null, !isBlocked(imgIds[i]));
                levels.addElement(e);
                // One request per distinct id, even when several objects share the image.
                if (!uniqueIds.containsKey(String.valueOf(imgIds[i]))) {
                    NetworkClient.getInstance().requestResource((byte) 2, (byte) imgIds[i], (byte) -1);
                }
                uniqueIds.put(String.valueOf(imgIds[i]), new ImageEntry(null, imgIds[i]));
            }
            off += 5;
        }
        // Counts distinct missing ids, which is the number of callbacks `onImageLoaded` waits for.
        totalImages = uniqueIds.size();
        // With nothing to fetch, the ready signal goes out right away. Clearing `gameStarted`
        // keeps it from being sent twice.
        if (uniqueIds.size() == 0 && MainMenu.gameStarted) {
            MainMenu.gameStarted = false;
            NetworkClient.getInstance().sendReady((byte) 0);
        }
        if (totalImages == 0) {
            GameCanvas.stopLoading();
        }
    }

    /**
     * The base line is set from level height and backdrop image heights in every game mode. Only
     * mode 2 skips the per-record overrides below.
     */
    public final void layout() {
        ((Backdrop) null).baseY = height - (((Backdrop) null).topImage.getHeight() + ((Backdrop) null).bottomImage.getHeight()) + 37;
        if (BattleScreen.gameMode == 2) {
            return;
        }
        for (int i = 0; i < pending.size(); i++) {
            LevelRecord r = (LevelRecord) pending.elementAt(i);
            if (levelId != r.id) {
                continue;
            }
            hud = new Backdrop((byte) r.backdropType);
            // -1 in a record field means keep the backdrop default. A given offsetY is shifted up
            // by 100.
            if (r.offsetX != -1) {
                hud.offsetX = r.offsetX;
            }
            if (r.offsetY != -1) {
                hud.offsetY = r.offsetY - 100;
            }
            if (r.baseShift != -1) {
                ((Backdrop) null).baseY += r.baseShift;
            }
            // Only a record that sets blastMode changes `mode` and marks the level loaded.
            if (r.blastMode != -1) {
                mode = (byte) r.blastMode;
                loaded = true;
            }
            return;
        }

    }

    public static void clearAll() {
        pending.removeAllElements();
    }

    private static boolean isBlocked(int imgId) {
        for (int i = 0; i < ids.length; i++) {
            if (imgId == ids[i]) {
                return true;
            }
        }
        return false;
    }

    public final void onImageLoaded(int id, Image img) {
        for (int i = 0; i < levels.size(); i++) {
            Effect e;
            // Every Effect that shares this id gets the image.
            if ((e = (Effect) levels.elementAt(i)).id == id) {
                e.setImage(img);
            }
        }
        // Each callback counts, including a repeated id. Completion is reached on equality with
        // totalImages.
        loadedImages++;
        if (loadedImages == totalImages) {
            GameCanvas.stopLoading();
            if (MainMenu.gameStarted) {
                MainMenu.gameStarted = false;
                NetworkClient.getInstance().sendReady((byte) 0);
            }
        }
        imageMap.addElement(new ImageEntry(img, id));
        // The cache holds 30 images, or 5 in game mode 2. Oldest entries go first, so the 31st
        // addition removes index 0.
        byte maxImages = (byte) (BattleScreen.gameMode != 2 ? 30 : 5);
        if (imageMap.size() >= maxImages) {
            while (imageMap.size() > maxImages) {
                imageMap.removeElementAt(0);
            }
        }
        PrintStream out = System.out;
        new StringBuffer("[u] Image map size= ").append(imageMap.size());
    }

    private static boolean hasImage(int id) {
        for (int i = 0; i < imageMap.size(); i++) {
            if (((ImageEntry) imageMap.elementAt(i)).id == id) {
                return true;
            }
        }
        return false;
    }

    private static Image findImage(int id) {
        for (int i = 0; i < imageMap.size(); i++) {
            ImageEntry e;
            if ((e = (ImageEntry) imageMap.elementAt(i)).id == id) {
                return e.image;
            }
        }
        return null;
    }

    /**
     * True only if an Effect with this id has non-null `rgb` data.
     */
    public static boolean hasIcon(int id) {
        for (int i = 0; i < levels.size(); i++) {
            Effect e;
            if ((e = (Effect) levels.elementAt(i)).rgb != null && e.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching Effect's `rgb`, which may itself be null.
     */
    public static int[] getFrames(int id) {
        for (int i = 0; i < levels.size(); i++) {
            Effect e;
            if ((e = (Effect) levels.elementAt(i)).id == id) {
                return e.rgb;
            }
        }
        return null;
    }

    public static void addEffect(Effect e) {
        levels.addElement(e);
    }

    /**
     * A point blocks if it lies inside some Effect's bounds and that Effect's pixel at the local
     * offset is opaque.
     */
    public static boolean isBlockedAt(int x, int y) {
        for (int i = 0; i < levels.size(); i++) {
            Effect e = (Effect) levels.elementAt(i);
            if (MathUtil.inRect(x, y, e.x, e.y, e.width, e.height) &&
                MathUtil.isOpaque(e.getPixel(x - e.x, y - e.y))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the blast was handled or suppressed. Returns false when the point is above
     * the mode's ground line or the mode or type is not recognised.
     */
    public static boolean spawnBlast(int x, int y, byte type) {
        // cap the number of live explosions in game mode 2
        if (BattleScreen.gameMode == 2) {
            // With more than 3 sprites alive, the blast counts as handled and nothing is spawned.
            if (BattleScreen.sprites.size() > 3) return true;
            if (BattleScreen.gameMode == 1 && BattleScreen.sprites.size() > 6) return true;
        }

        if (mode == 0) {
            // mode 0: explosion sprites below the backdrop line
            if (y < ((Backdrop) null).baseY + 48) {
                return false;
            }
            // The type sets the count: 2 spawns three explosions (one above, two to the sides), 1
            // spawns two stacked ones, 0 spawns one.
            switch (type) {
                case 2:
                    new Explosion(x, y - 10, (byte) 2);
                    new Explosion(x + 12, y, (byte) 2);
                    new Explosion(x - 12, y, (byte) 2);
                    return true;
                case 1:
                    new Explosion(x, y - 5, (byte) 2);
                    new Explosion(x, y + 6, (byte) 2);
                    return true;
                case 0:
                    new Explosion(x, y, (byte) 2);
                    return true;
            }
        } else if (mode == 1) {
            // mode 1: particle sprays below the floor line
            if (y < ((Backdrop) null).floorY) {
                return false;
            }
            switch (type) {
                case 2:
                    // Vertical speeds are all negative, so the particles spray upward. Horizontal
                    // spread widens with the random range.
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-4, 4), MathUtil.random(-13, -11), (byte) 6);
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-6, 6), MathUtil.random(-11, -9), (byte) 6);
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-2, 2), MathUtil.random(-17, -15), (byte) 6);
                    return true;
                case 1:
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-4, 4), MathUtil.random(-14, -12), (byte) 6);
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-6, 6), MathUtil.random(-11, -9), (byte) 6);
                    return true;
                case 0:
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-4, 4), MathUtil.random(-11, -9), (byte) 6);
                    return true;
            }
        } else if (mode == 2) {
            // mode 2: same particle sprays using particle type 14
            if (y < ((Backdrop) null).floorY) {
                return false;
            }
            switch (type) {
                case 2:
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-4, 4), MathUtil.random(-13, -11), (byte) 14);
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-6, 6), MathUtil.random(-11, -9), (byte) 14);
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-2, 2), MathUtil.random(-17, -15), (byte) 14);
                    return true;
                case 1:
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-4, 4), MathUtil.random(-14, -12), (byte) 14);
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-6, 6), MathUtil.random(-11, -9), (byte) 14);
                    return true;
                case 0:
                    BattleScreen.weather.addParticle(x, y, MathUtil.random(-4, 4), MathUtil.random(-11, -9), (byte) 14);
                    return true;
            }
        }
        return false;
    }

    /**
     * Damage at (x, y): the hit box is centred there, sized by object type, and applied to terrain
     * and players.
     */
    public final void onHit(int x, int y, byte objectType) {
        PrintStream out = System.out;
        new StringBuffer("[u] x= ").append(x).append(" y=").append(y);
        int hitW = Effect.holeWidth(objectType);
        int hitH = Effect.holeHeight(objectType);
        for (int i = 0; i < levels.size(); i++) {
            Effect obj;
            // Only breakable Effects whose bounds overlap the hit box are carved.
            if ((obj = (Effect) levels.elementAt(i)).breakable && MathUtil.intersects(x - hitW / 2, y - hitH / 2, hitW, hitH, obj.x, obj.y, obj.width, obj.height)) {
                ((Effect) levels.elementAt(i)).explode(x, y, objectType);
            }
        }
        for (int i = 0; i < PlayerList.players.length; i++) {
            if (PlayerList.players[i] != null) {
                // A player is hit when the point 12 pixels above their position lies in the box.
                // They are knocked into falling even when the direction change is skipped.
                if (MathUtil.inRect(PlayerList.players[i].x, PlayerList.players[i].y - 12, x - hitW / 2, y - hitH / 2, hitW, hitH)) {
                    if (PlayerList.players[i].state != 5 && PlayerList.players[i].effect != 30) {
                        // Direction 0 when the blast is at or left of the player, 2 otherwise.
                        PlayerList.players[i].setHitDirection(x <= PlayerList.players[i].x ? 0 : 2);
                    }
                    PlayerList.players[i].standing = false;
                    PlayerList.players[i].falling = true;
                    PlayerList.players[i].moved = true;
                }
                if (PlayerList.players[i].characterId == 16) {
                    // Character 16's marker drops one pixel at a time until it rests on blocking
                    // terrain or passes the level height.
                    for (; !isBlockedAt(PlayerList.players[i].x, PlayerList.players[i].markerY);) {
                        PlayerList.players[i].markerY++;
                        if (PlayerList.players[i].markerY > height) {
                            break;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < BattleScreen.effects.size(); i++) {
            TimedEffect fx;
            // Marks every timed effect dirty, because the terrain under them may have changed.
            if ((fx = (TimedEffect) BattleScreen.effects.elementAt(i)) != null && !fx.dirty) {
                fx.dirty = true;
            }
        }
    }

    public static void updateAll() {
        if (hud != null) {
            hud.update();
        }
        for (int i = 0; i < levels.size(); i++) {
            if ((Effect) levels.elementAt(i) != null) {
                ((Effect) levels.elementAt(i)).update();
            }
        }
    }

    public int levelId;
    /**
     * Holds the terrain Effects of the loaded level, not level records.
     */
    public static Vector levels;
    private int totalImages;
    private int loadedImages;
    public static byte loadState;
    /**
     * Raw LevelRecord entries that `load` and `layout` search by id.
     */
    public static Vector pending;
    public static String names[];
    public static String labels[];
    public static boolean loaded;
    public static int width;
    public static int height;
    public static byte mode;
    public static Backdrop hud;
    /**
     * Bounded cache of loaded images, oldest first.
     */
    private static Vector imageMap;
    /**
     * Object ids whose Effects get a false last constructor argument.
     */
    public static short ids[];

    public static void clears() {
        levels = null;
        loadState = 0;
        pending = null;
        names = null;
        labels = null;
        loaded = false;
        mode = 0;
        hud = null;
        imageMap = null;
        ids = null;
        width = 0;
        height = 0;
    }

    /**
     * Recreates the lists that `clears` nulls. The static initializer calls it as well.
     */
    public static void cinitclone() {
        levels = new Vector();
        pending = new Vector();
        imageMap = new Vector();
    }

    static {
        Static.regClass(30);
        cinitclone();
    }
}
