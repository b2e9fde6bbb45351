#!/usr/bin/env python3
"""Writes the binary data files under src/main/resources/res: blank single-colour placeholder
art (PNG), the sprite-sheet tables (spt.bin, sptpng0.bin) and the string pack (string.bin) from
help.txt/about.txt. Pack layout (ResourceLoader): u16 count, (count + 1) x u32 offsets, data."""
import os, struct, zlib

RES = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'res')


def png(w, h, rgb):
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def pack(entries):
    offsets, pos = [], 2 + 4 * (len(entries) + 1)
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    return struct.pack('>H', len(entries)) + b''.join(struct.pack('>I', o) for o in offsets) + b''.join(entries)


def sheet(frames):
    """Frame table of one sheet: two skipped bytes, count, (x, y, w, h) each, one image."""
    out = b'\0\0' + struct.pack('>h', len(frames))
    for w, h in frames:
        out += struct.pack('>hhBB', 0, 0, w, h)
    return out + b'\1'


def write(name, data):
    with open(os.path.join(RES, name), 'wb') as f:
        f.write(data)


# Sheets: 0 UI sheet A (digits, cursor, arrows, icons), 1 UI sheet B (tabs, rows, bars),
# 2 main-menu bar ends, 3 level-grid row icons.
sheets = [
    ([(7, 10)] * 140, (250, 230, 150)),
    ([(46, 20), (46, 16), (16, 20)] + [(14, 14)] * 17, (90, 110, 160)),
    ([(4, 25)] * 2, (200, 120, 60)),
    ([(24, 24)] * 20, (120, 180, 120)),
]
# Animation sheets (Sprite.loadAll, res/sprites.txt): 4 player, 5 enemies, 6 map objects and
# pickups, 7 effects and shots, 8 markers and icons.
anim = [
    ([(16, 32), (20, 28)], (60, 160, 230)),
    ([(20, 30), (28, 36), (40, 48)], (200, 60, 60)),
    ([(12, 12), (16, 16), (24, 32), (32, 8)], (230, 200, 60)),
    ([(8, 8), (16, 16), (32, 32)], (220, 90, 220)),
    ([(12, 12), (20, 20), (24, 24)], (80, 200, 120)),
]
write('spt.bin', pack([sheet(f) for f, _ in sheets + anim]))
write('sptpng0.bin', pack([png(64, 32, c) for _, c in sheets] + [png(64, 64, c) for _, c in anim]))

images = {
    'splash': (110, 240, (40, 60, 110)), 'logo': (100, 90, (160, 40, 40)),
    'background': (240, 320, (30, 30, 60)), 'title': (220, 70, (180, 140, 40)),
    'figure': (100, 190, (70, 90, 140)), 'backdrop': (480, 320, (40, 70, 50)),
    'slot': (22, 22, (110, 90, 60)), 'tile': (120, 88, (50, 40, 70)), 'lock': (10, 12, (200, 200, 200)),
    'tutorial1': (200, 150, (90, 60, 60)), 'tutorial2': (200, 150, (60, 90, 60)),
    'tutorial3': (200, 150, (60, 60, 90)), 'tutorial4': (200, 150, (90, 90, 60)),
    'tutorial5': (200, 150, (60, 90, 90)),
    '140a': (200, 80, (120, 60, 60)), '140b': (200, 80, (60, 120, 60)), '140c': (200, 80, (60, 60, 120)),
}
for name, (w, h, c) in images.items():
    write(name + '.png', png(w, h, c))

texts = [b''] * 17
for table, name in ((0, 'help.txt'), (1, 'about.txt')):
    path = os.path.join(RES, name)
    if os.path.exists(path):
        texts[table * 16] = open(path, 'rb').read()
write('string.bin', pack(texts))

# Silent music tracks 0..12 (Assets.play): one MIDI track that only waits a second and ends.
track = b'\x83\x60\xff\x2f\x00'
midi = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track)
for n in range(13):
    write('m%d.mid' % n, midi)
