#!/usr/bin/env python3
"""Writes the blank placeholder art and sound under src/main/resources.

Every image the built code loads by a literal name gets a fully transparent PNG of a size that
fits how the code draws it (sprite sheets get room for their frames); every sound a silent WAV.
Image packs (ImagePack: short count, then per entry writeUTF(name), int length, PNG bytes) are
written for the packs loaded from resources (the packs the server sends as data, the stand-in's
Battle.pack builds).

usage: python3 tools/placeholders.py [resources-dir]
"""
import os
import struct
import sys
import wave
import zlib


def png(width, height):
    """A width x height RGBA PNG, every pixel transparent."""
    def chunk(kind, data):
        body = kind + data
        return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xffffffff)
    raw = b''.join(b'\x00' + b'\x00\x00\x00\x00' * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))


def pack(entries):
    """entries: list of (name, png bytes) -> bytes in ImagePack's layout."""
    out = struct.pack('>h', len(entries))
    for name, data in entries:
        encoded = name.encode('utf-8')
        out += struct.pack('>H', len(encoded)) + encoded + struct.pack('>i', len(data)) + data
    return out


def write(root, path, data):
    full = os.path.join(root, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def write_pack(root, path, sizes):
    """sizes: dict name -> (w, h)."""
    write(root, path, pack([(n, png(w, h)) for n, (w, h) in sorted(sizes.items())]))


def silent_wav(path, seconds=0.2, rate=8000):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    w = wave.open(path, 'wb')
    w.setnchannels(1)
    w.setsampwidth(1)
    w.setframerate(rate)
    w.writeframes(b'\x80' * int(rate * seconds))
    w.close()


# Images loaded one by one (Image.createImage / Images.load / Effect.load). Size (w, h).
IMAGES = {
    # BattleScreen
    '/iconmenu.png': (20, 20), '/iconcam.png': (20, 20), '/wind.png': (40, 12), '/wind2.png': (40, 12),
    '/arrow.png': (16, 16),
    '/gui/keypad_btn.png': (40, 40), '/gui/keypad_btn2.png': (40, 40),
    '/gui/fire_btn1.png': (50, 50), '/gui/fire_btn2.png': (50, 50), '/gui/arrow_btn1.png': (30, 30),
    # BattleScreen2 (lineTile: rows at 0 and 16, 33 x 8 each)
    '/randomMap.png': (60, 40), '/map/line.png': (33, 24), '/iconChat.png': (16, 16),
    # GameEntity (blockedImage: 5 frames of 32 x 32 stacked), acid sheet of 15 x 15 frames
    '/effect/no.png': (32, 160), '/item/axit.png': (15, 60),
    # MapObject, ObserverUnit, SnowEffect, WheelScreen (wheel quarter 90 x 90)
    '/web.png': (42, 40), '/box.png': (20, 20), '/tuyet.png': (3, 3), '/vong.png': (90, 90), '/kim.png': (16, 24),
    # Effect
    '/marker.png': (28, 30), '/boom.png': (40, 40),
    # Screen icons, Images.icons, HudDrawer.statIcons (5 stats of 16 x 16 stacked)
    '/coinIcon.png': (12, 12), '/moneyIcon.png': (12, 12), '/priceIcon.png': (12, 12),
    '/arrowImage.png': (8, 8), '/pendingIcon.png': (12, 12), '/doneIcon.png': (12, 12),
    '/bonusIcon.png': (16, 16), '/icons0.png': (16, 16), '/statIcons.png': (16, 80),
    # Sprites (backdrop): ground strips 40 and 60 px tall, banner, corner, floating marker
    '/bg/top.png': (32, 40), '/bg/bottom.png': (32, 60), '/bg/banner.png': (80, 20),
    '/bg/corner.png': (20, 20), '/bg/float.png': (16, 16),
    # the level's backdrop piece (Sprites(id), id from the stand-in's level record)
    '/bg/piece0.png': (240, 160),
    # BattleScreen2's title-scene images (TitleScreen: background at 30,40 and three drifting sprites)
    '/avatarSheet.png': (120, 80), '/spriteSet0.png': (40, 30), '/spriteSet1.png': (40, 30),
    '/spriteSet2.png': (40, 30), '/bannerImage.png': (80, 20),
    # EquipPanel.panelImage: the parts' icons, 16 x 16 cells stacked, by Item.iconIndex
    '/panelImage.png': (16, 160),
}

# Effect: "/effect/e<i>.png", frame size x (size * frame count), from Effect.frameSize/frameCount.
EFFECT_SIZE = [40, 20, 20, 30, 30, 30, 10, 60, 30, 40, 40, 20, 40, 20, 40, 60]
EFFECT_FRAMES = [6, 4, 4, 6, 6, 8, 3, 6, 4, 6, 6, 4, 6, 4, 6, 6]

# new ImagePack("/gui/gui") in BattleScreen.cinitclone
GUI_PACK = {
    'on.png': (16, 16), 'off.png': (16, 16), 'r2.png': (16, 16), 'arrowup.png': (13, 11),
    'tile1.png': (32, 32), 'msg0.png': (16, 16), 'msg1.png': (16, 16), 'mode.png': (18, 170),
    'lock.png': (12, 12), 'lock2.png': (12, 12), 'item.png': (16, 1024), 'logoGame.png': (120, 40),
    'menubg.png': (32, 32), 'stat.png': (7, 28), 'trs.png': (16, 16), 'icon.png': (12, 140),
    'angle.png': (16, 16), 'bar.png': (53, 48), 'chat.png': (16, 16), 'transparent.png': (8, 8),
    'logo_2.png': (120, 40), 'arrowMenu.png': (14, 21), 'fighter.png': (24, 24),
    'hongTam.png': (24, 24), 'quanham.png': (12, 600),
}

# new ImagePack("/item/item") in GameEntity.cinitclone (sprite sheets: frame w x 4 frames)
ITEM_PACK = {
    'bomb.png': (24, 96), 'specialbullet.png': (32, 128), 'grenade.png': (16, 16), 'web.png': (12, 48),
    'chuoi2.png': (16, 16), 'gaBull2.png': (16, 64), 'rocket2.png': (16, 64), 'trungvang.png': (12, 44),
    'trung2.png': (20, 80), 'chuotBull.png': (25, 52), 'thienthach.png': (27, 112), 'dan.png': (18, 72),
    '13Missile.png': (23, 92), 'khoang.png': (32, 128), 'daodat.png': (16, 64), 'daodat2.png': (24, 96),
    'saobang.png': (15, 60), 'gunIcon.png': (24, 64), 'laser.png': (19, 76), 'bigMissile.png': (18, 156),
    'boomerang-big.png': (16, 16), 'chatlong.png': (20, 80), 'cannon.png': (14, 56),
}

SOUNDS = ['/fire.wav', '/shoot.wav', '/item.wav']


def main():
    root = sys.argv[1] if len(sys.argv) > 1 else os.path.join(
        os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
    for path, (w, h) in IMAGES.items():
        write(root, path, png(w, h))
    for i, size in enumerate(EFFECT_SIZE):
        write(root, '/effect/e%d.png' % i, png(size, size * EFFECT_FRAMES[i]))
    write_pack(root, '/gui/gui', GUI_PACK)
    write_pack(root, '/item/item', ITEM_PACK)
    for path in SOUNDS:
        silent_wav(os.path.join(root, path.lstrip('/')))


if __name__ == '__main__':
    main()
