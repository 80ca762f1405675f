/*
 * Draws a character from up to five catalogue item parts layered around a base image, with the
 * parts looked up in a static catalogue of glass sets. setGlasses installs the catalogue,
 * findGlass and findPart search it by id, and copyPart clones a found item, so each sprite owns
 * its own part objects. draw paints parts 0 and 4 behind a frame of the base image chosen by part
 * 0, then parts 1 to 3 on top.
 */
package game.ui;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite composed of several layered item parts drawn over a base image
public final class CompositeSprite {

	public Item[] parts;
	public static Vector glasses;
	public static Image[] glassImages;
	public static Image[] glassMasks;

	static {
		Static.regClass(42);
		cinitclone();
	}

	public static void cinitclone() {
		CompositeSprite.glassImages = new Image[10];
		CompositeSprite.glassMasks = new Image[10];
	}

	public CompositeSprite() {
		this.parts = new Item[5];
	}

	/**
	 * Each row of arg holds a glass id, a category id and an item type, and the first two are
	 * narrowed to byte. A part that is not found stays null.
	 */
	public CompositeSprite(final short[][] arg) {
		this.parts = new Item[5];
		this.parts[0] = copyPart((byte) arg[0][0], (byte) arg[0][1], arg[0][2]);
		this.parts[1] = copyPart((byte) arg[1][0], (byte) arg[1][1], arg[1][2]);
		this.parts[2] = copyPart((byte) arg[2][0], (byte) arg[2][1], arg[2][2]);
		this.parts[3] = copyPart((byte) arg[3][0], (byte) arg[3][1], arg[3][2]);
		this.parts[4] = copyPart((byte) arg[4][0], (byte) arg[4][1], arg[4][2]);
	}

	public static void setGlasses(final Vector glasses) {
		CompositeSprite.glasses = glasses;
		PrintStream out = java.lang.System.out;
		new StringBuffer("[c] GLASS SIZE= ").append(CompositeSprite.glasses.size());
	}

	/**
	 * Linear search that returns the first set with a matching id, or null. Null entries in the
	 * vector are skipped.
	 */
	public static GlassSet findGlass(final byte id) {
		for (int i = 0; i < CompositeSprite.glasses.size(); ++i) {
			final GlassSet glass;
			if ((glass = (GlassSet) CompositeSprite.glasses.elementAt(i)) != null && glass.id == id) {
				return glass;
			}
		}
		return null;
	}

	/**
	 * Walks set, then category, then item. Before returning a match it stamps the shared catalogue
	 * item's iconType with glassId, which is the value draw later uses to pick the base image.
	 */
	public static Item findPart(final byte glassId, final byte categoryId, final short type) {
		final GlassSet glass;
		if ((glass = findGlass(glassId)) == null) {
			return null;
		}
		for (int i = 0; i < glass.categories.size(); ++i) {
			final GlassCategory category;
			if ((category = (GlassCategory) glass.categories.elementAt(i)) != null && category.id == categoryId) {
				// the inner loop uses its own index
				for (int j = 0; j < category.items.size(); ++j) {
					final Item item;
					if ((item = (Item) category.items.elementAt(j)) != null && item.type == type) {
						item.iconType = glassId;
						return item;
					}
				}
			}
		}
		return null;
	}

	public static Item copyPart(final byte glassId, final byte categoryId, final short type) {
		// Copies field by field into a fresh Item, so later changes to a sprite part do not touch
		// the catalogue entry.
		final Item item2 = new Item();
		final Item item = findPart(glassId, categoryId, type);
		if (item != null) {
			item2.iconType = item.iconType;
			item2.category = item.category;
			item2.type = item.type;
			item2.name = item.name;
			item2.daysLeft = item.daysLeft;
			item2.srcX = item.srcX;
			item2.srcY = item.srcY;
			item2.width = item.width;
			item2.height = item.height;
			item2.offsetX = item.offsetX;
			item2.offsetY = item.offsetY;
			item2.tier = item.tier;
			item2.frame = item.frame;
			item2.price = item.price;
			item2.minLevel = item.minLevel;
			item2.rarity = item.rarity;
			item2.itemId = item.itemId;
			return item2;
		}
		return null;
	}

	public final void draw(final Graphics g, final int transform, final int frame, final int x, final int y) {
		try {

			if (this.parts[0] != null) {
				this.parts[0].drawFrame(g, transform, frame, x, y);
			}
			if (this.parts[4] != null) {
				this.parts[4].drawFrame(g, transform, frame, x, y);
			}
			Image image = null;
			final Image image2;
			// The base image holds 10 equal frames stacked vertically. For example, a 400 px tall
			// image gives 40 px frames, and frame 3 starts at y 120. Anchor 33 is HCENTER |
			// BOTTOM, so x,y is the bottom centre of the figure.
			final int width = (image2 = image = Unit.images[this.parts[0].iconType]).getWidth();
			final int frameHeight = image.getHeight() / 10;
			g.drawRegion(image2, 0, frame * frameHeight, width, frameHeight, transform, x, y, 33);
			if (this.parts[1] != null) {
				this.parts[1].drawFrame(g, transform, frame, x, y);
			}
			if (this.parts[2] != null) {
				this.parts[2].drawFrame(g, transform, frame, x, y);
			}
			if (this.parts[3] == null) {
				return;
			}
			this.parts[3].drawFrame(g, transform, frame, x, y);
		} catch (Exception ex) {
		}
	}

	public static void clears() {
		glasses = null;
		glassImages = null;
		glassMasks = null;
	}
}
