/*
 * Decodes the equipment replies from the server stream and updates the player data, the equipment
 * panel, the list screen and the class carousel. dispatch switches on the command and reads each
 * field in wire order, most replies starting with a status byte where 0 takes the success path;
 * readItems rebuilds the whole item list, readItem decodes one item and readChanges applies what a
 * result took and added. EquipPanel.instance, ItemListScreen.instance and UpgradeCarousel.instance
 * are used directly, so each must exist before its reply arrives.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The server's messages for the equipment panel (EquipPanel), the equipment list
 * (ItemListScreen) and the class carousel (UpgradeCarousel), handed on by NetworkReader. A
 * refusal is byte 1 and a UTF text, shown as a message; the layouts are in NOTES.md
 * ("Equipment").
 */
final class EquipReplies {

    private EquipReplies() {
    }

    static void dispatch(byte command, DataInputStream in) throws IOException {
        // The logged-in player is looked up once and shared by every branch.
        PlayerData player = TerrainMidlet.player;
        switch (command) {
            case Network.EQUIP_ITEMS:
                readItems(in, player);
                break;
            case Network.EQUIPMENT:
                // Saved (byte 0): the outfit on show becomes the one kept, then the panel
                // closes; the items that follow (EQUIP_ITEMS) bring what the server keeps.
                if (in.readByte() == 0) {
                    GameCanvas.closeDialog();
                    // The dialog closes first, then the outfit is saved, then the panel is left.
                    EquipPanel.instance.saveEquips();
                    EquipPanel.instance.leave();
                } else {
                    GameCanvas.showMessage(in.readUTF());
                }
                break;
            case Network.COSTUME:
                // byte 0, boolean worn, the five costume parts of the player's class.
                if (in.readByte() == 0) {
                    // The worn flag and the five parts go to the player's current class.
                    TerrainMidlet.costumeActive[player.characterIndex] = in.readBoolean();
                    for (int i = 0; i < 5; i++) {
                        player.altSets[player.characterIndex][i] = in.readShort();
                    }
                    // The parts are stored before applyAltStats runs, so it works on the new set.
                    player.applyAltStats();
                    // A worn costume adds to the panel's totals (EquipPanel.recalcStats).
                    EquipPanel.instance.recalcStats();
                } else {
                    GameCanvas.showMessage(in.readUTF());
                }
                break;
            case Network.RENEW:
                // byte 0, int id of the part, byte days it now has, UTF text.
                if (in.readByte() == 0) {
                    // The id and the days are read even when no item matches, keeping the stream
                    // aligned; only the update is skipped.
                    Item item = EquipPanel.instance.findById(in.readInt());
                    byte days = in.readByte();
                    if (item != null) {
                        item.daysLeft = days;
                    }
                    EquipPanel.instance.refreshDescription();
                }
                // On success the text follows the fields, on failure it follows the status byte,
                // so it is read and shown in both cases.
                GameCanvas.showMessage(in.readUTF());
                break;
            case Network.EQUIP_REQUEST:
            case Network.EQUIP_REQUEST2:
            case Network.EQUIP_ACTION:
                // byte 0 and a question (set the marked gems / sell the marked parts), or byte 1,
                // the result's text and the changes to the items.
                if (in.readByte() == 0) {
                    // Only EQUIP_REQUEST gets showConfirm; the other two commands open showPrompt.
                    if (command == Network.EQUIP_REQUEST) {
                        ItemListScreen.instance.showConfirm(in.readUTF());
                    } else {
                        ItemListScreen.instance.showPrompt(in.readUTF());
                    }
                } else {
                    String text = in.readUTF();
                    // The changes are applied before the message shows.
                    readChanges(in);
                    GameCanvas.showMessage(text);
                }
                break;
            case Network.ICON: {
                // byte kind, byte id, byte part, short length, PNG bytes; kind 0 is the icon of
                // a material (requested by EquipPanel with its type), kind 2 a map object's image.
                byte kind = in.readByte();
                byte id = in.readByte();
                // The part byte is read and dropped to keep the stream aligned.
                in.readByte();
                byte[] png = new byte[in.readShort()];
                // The whole PNG is read even when the kind is neither 0 nor 2 or no arena exists,
                // so the next command starts at the right byte.
                in.readFully(png);
                if (kind == 0) {
                    IconEntry entry = new IconEntry();
                    entry.index = id;
                    entry.image = Images.fromBytes(png);
                    // The icon is registered by index before the panel receives it.
                    ImageRegistry.addImage(entry);
                    EquipPanel.instance.setEquipImage(id, entry.image);
                } else if (kind == 2 && BattleScreen.arena != null) {
                    BattleScreen.arena.onImageLoaded(id, Images.fromBytes(png));
                }
                break;
            }
            case Network.BUY_CLASS:
                // byte 0, byte class now owned, UTF text.
                if (in.readByte() == 0) {
                    // The class byte indexes locked, and 1 is written there before the carousel
                    // refreshes its action.
                    UpgradeCarousel.locked[in.readByte()] = 1;
                    UpgradeCarousel.instance.refreshAction();
                }
                GameCanvas.showMessage(in.readUTF());
                break;
            case Network.SELECT_CLASS:
                // byte 0, byte class the player now plays (its items follow in EQUIP_ITEMS).
                if (in.readByte() == 0) {
                    // characterIndex changes before the dialog closes and confirmSelection runs.
                    player.characterIndex = in.readByte();
                    GameCanvas.closeDialog();
                    UpgradeCarousel.instance.confirmSelection();
                } else {
                    GameCanvas.showMessage(in.readUTF());
                }
                break;
            default:
                break;
        }
    }

    /**
     * EQUIP_ITEMS: the list of EquipPanel and ItemListScreen. A worn part sets the part id of its
     * class's outfit, and the parts of the player's class take its id and stats (EquipPanel tells
     * a worn part by its id). Then per class: the costume worn.
     */
    private static void readItems(DataInputStream in, PlayerData player) throws IOException {
        Vector items = new Vector();
        // Worn parts are kept aside so their data can be copied once the stats are rebuilt.
        Vector worn = new Vector();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            Item item = readItem(in);
            items.addElement(item);
            // Only parts carry the worn flag; the short-circuit skips the boolean read for
            // materials, matching the layout.
            if (!item.hasIcon && in.readBoolean()) {
                // A worn part of class 2, slot 1 and type 14 sets sets[2][1] to 14.
                player.sets[item.category][item.kind] = item.typeId;
                worn.addElement(item);
            }
        }
        // One costume flag per class, CLASS_COUNT in all, after the items.
        for (int c = 0; c < PlayerData.CLASS_COUNT; c++) {
            TerrainMidlet.costumeActive[c] = in.readBoolean();
        }
        // The list is installed and the stats recomputed before worn parts are copied into the
        // equipped set.
        EquipPanel.setAllEquips(items);
        player.updateStats();
        player.applyAltStats();
        for (int i = 0; i < worn.size(); i++) {
            Item item = (Item) worn.elementAt(i);
            // Only worn parts of the current class whose slot already holds a part are copied.
            if (item.category == player.characterIndex && player.equipSet.parts[item.kind] != null) {
                player.equipSet.parts[item.kind].copyFrom(item);
            }
        }
    }

    /**
     * One item: int id, boolean hasIcon. A material: short type, int count, UTF name, UTF note.
     * A part: byte class, byte slot, short type (its drawing, name and level from the catalog),
     * byte days left, byte mode (1 costume), byte gems set, 10 bytes stats, 10 bytes gems (the
     * worn flag after it is read by readItems).
     */
    static Item readItem(DataInputStream in) throws IOException {
        Item item = new Item();
        int id = in.readInt();
        item.hasIcon = in.readBoolean();
        if (item.hasIcon) {
            item.typeId = in.readShort();
            // A material's type doubles as its icon index.
            item.iconIndex = item.typeId;
            item.stack = in.readInt();
            item.name = in.readUTF();
            item.note = in.readUTF();
        } else {
            byte category = in.readByte();
            byte kind = in.readByte();
            short typeId = in.readShort();
            // The catalog entry is copied first, so the fields read after it override it; an
            // unknown type keeps the new Item's defaults.
            Item part = ItemGroup.findPart(category, kind, typeId);
            if (part != null) {
                item.copyFrom(part);
                // The name is taken from the catalog part on its own, apart from copyFrom.
                item.name = part.name;
            }
            item.category = category;
            item.kind = kind;
            item.typeId = typeId;
            item.daysLeft = in.readByte();
            item.mode = in.readByte();
            item.count = in.readByte();
            item.setStats(NetworkReader.readBytes(in, 10));
            item.setGems(NetworkReader.readBytes(in, 10));
        }
        // groupId holds the server's id for both kinds; ActionButtonAction sends it for parts.
        item.groupId = id;
        return item;
    }

    /**
     * The changes of a result: short n x (int key, int amount) taken (a material by its type, a
     * part by its id), short m x item added. A part stands in both lists (EquipPanel's grid is
     * not rebuilt when the list closes), a material in allEquips only, where it adds to its stack.
     */
    private static void readChanges(DataInputStream in) throws IOException {
        int taken = in.readShort();
        for (int i = 0; i < taken; i++) {
            int key = in.readInt();
            int amount = in.readInt();
            // Each key goes to both screens with the same amount.
            ItemListScreen.instance.consumeItem(key, amount);
            EquipPanel.instance.consumeItem(key, amount);
        }
        int added = in.readShort();
        for (int i = 0; i < added; i++) {
            Item item = readItem(in);
            if (item.hasIcon) {
                // Materials go to allEquips through addEquip, where they add to an existing stack.
                EquipPanel.addEquip(item, true);
            } else {
                // The worn flag: the outfit already holds a worn part (by its id).
                in.readBoolean();
                // Parts go to the panel's own list through insertEquip.
                EquipPanel.instance.insertEquip(item);
            }
        }
    }
}
