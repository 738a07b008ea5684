#!/usr/bin/env python3
"""Writes the game's placeholder art and level data into src/main/resources.

Art is blank: flat one-colour boxes of a plausible size. The level data is the plainest that makes
every stage load and play: a path up the map, waves spawned by triggers, and the bosses.
Run from the project root: python3 tools/make_assets.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, width, height, boxes):
    """A PNG of transparent pixels with flat boxes (x, y, w, h, rgb) painted on it."""
    rows = [[0] * width for _ in range(height)]
    for x, y, w, h, rgb in boxes:
        for j in range(y, y + h):
            for i in range(x, x + w):
                rows[j][i] = 0xFF000000 | rgb
    raw = b''.join(b'\0' + b''.join(struct.pack('>I', (p << 8 | p >> 24) & 0xFFFFFFFF) for p in r) for r in rows)

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xFFFFFFFF)

    write(name + '.png', b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def sprite(name, modules, frames, anims=((0, 1),), palettes=((0x808080,),)):
    """modules: (w, h) boxes of colour 1, or (w, h, colour, filled width) with the rest transparent;
    frames: lists of (module, dx, dy); anims: (frame, ticks) pairs; palettes: lists of RGB colours 1..n."""
    out = bytearray([len(modules)])
    for m in modules:
        out += bytes([m[0], m[1]])
    out += bytes([len(palettes), len(palettes[0]) + 1])
    for colours in palettes:
        out += struct.pack('>i', 0) + b''.join(struct.pack('>i', c - 0x1000000) for c in colours)
    for m in modules:
        colour, filled = (m[2], m[3]) if len(m) > 2 else (1, m[0])
        out += bytes(([colour] * filled + [0] * (m[0] - filled)) * m[1])
    out += struct.pack('>H', len(frames))
    for f in frames:
        out += bytes([len(f)])
    for f in frames:
        for module, dx, dy in f:
            out += struct.pack('>Bbbb', module, dx, dy, 0)
    out += bytes([len(anims)])
    for a in anims:
        out += bytes([len(a) // 2]) + bytes(a)
    write(name + '.bsprite', bytes(out))


def box(name, w, h, colour):
    """One box centred on the actor's point."""
    sprite(name, [(w, h)], [[(0, -(w // 2), -(h // 2))]], palettes=[[colour]])


def icon(name, frames, colours):
    """An icon strip: frames (w, h, dx, dy) side by side, each a box of its colour."""
    x = 0
    table = bytearray([len(frames)])
    boxes = []
    for (w, h, dx, dy), colour in zip(frames, colours):
        table += struct.pack('>BBBBbb', x, 0, w, h, dx, dy)
        boxes.append((x, 0, w, h, colour))
        x += w
    png(name, x, max(f[1] for f in frames), boxes)
    write(name + '.bin', bytes(table))


def front_end():
    sprite('gplus', [(80, 40), (60, 30)], [[(0, 24, 60)], [(1, 34, 65)], [(0, 24, 60)]],
           anims=[(0, 15), (0, 1), (0, 1), (1, 5, 2, 5), (0, 1), (0, 1)], palettes=[[0x3060C0]])
    # Digits: font 1 at frames 0..13, font 0 at 14..28; digit d is a bar d + 1 high in a 6-wide cell.
    modules = [(6, d + 1, 1, 5) for d in range(10)] + [(6, 3, 1, 5)]
    glyphs = [[(d, 0, 10 - d)] for d in range(10)] + [[(10, 0, 4)]] * 4
    sprite('num_0', modules, glyphs + glyphs + [[(10, 0, 4)]], palettes=[[0xFFFFFF]])
    sprite('break', [(100, 18)], [[(0, -50, -7)]], palettes=[[0x602020]])
    sprite('splash', [(128, 160)], [[(0, 0, 0)]], palettes=[[0x203040]])
    icon('key_icon', [(24, 10, 0, -10)] * 5 + [(24, 10, -24, -10)] * 4,
         [0x00A000, 0x00A000, 0x00A000, 0x00A000, 0x00A000, 0xA00000, 0xA00000, 0xA00000, 0xA00000])


def play_art():
    sprite('playerA', [(16, 16)], [[(0, -8, -8)]], palettes=[[0x4080FF], [0xFF4040], [0x40C040]])
    sprite('HERO_BULLET', [(3, 8)], [[(0, -1, -4)]], palettes=[[0xFFFF00]])
    sprite('ENEMY_BULLET', [(4, 4)], [[(0, -2, -2)]], palettes=[[0xFF40FF]])
    sprite('effect', [(8, 8), (12, 12), (16, 16), (20, 20)],
           [[(0, -4, -4)], [(1, -6, -6)], [(2, -8, -8)], [(3, -10, -10)]], palettes=[[0xFF8000]])
    # gun: frames 0..5, a 10x10 item box each in its own colour.
    sprite('gun', [(10, 10, c, 10) for c in range(1, 7)], [[(c, -5, -5)] for c in range(6)],
           palettes=[[0xFF0000, 0xFF8080, 0x00FF00, 0x00FFFF, 0xFFFFFF, 0xFF8000]])
    # ui: frames 0, 1 the boss bar (drawn from 118, 70 to x 164 and 230, off the screen as the HUD places
    # it), 2 the bottom strip, 5..16 the twelve health pips.
    sprite('ui', [(5, 161), (4, 161), (128, 14, 1, 128), (5, 6, 2, 5)],
           [[(0, 46, 0)], [(1, 112, 1)], [(2, -64, -14)], [(2, -64, -14)], [(2, -64, -14)]]
           + [[(3, -60 + i * 7, -10)] for i in range(12)], palettes=[[0x404040, 0xFF2020]])
    icon('alarm', [(40, 12, -20, -6)], [0xFF0000])
    sizes = {'BRIDGE': (64, 16, 0x806040), 'GLORY': (18, 18, 0xC0C000), 'TANK_SMALL': (20, 20, 0x608060),
             'BARBETTE_SMALL': (12, 12, 0xA0A0A0), 'TANK_BIG': (28, 28, 0x507050), 'BARBETTE_BIG': (16, 16, 0xC0C0C0),
             'LIT_PLANE': (14, 12, 0xE06060), 'MID_PLANE': (20, 16, 0xE09060), 'BIG_PLANE': (48, 32, 0xC04040),
             'DRAGON_BONE': (24, 24, 0xE0E0C0), 'F14': (16, 20, 0x8080A0), 'DEPTH_CHARGE': (10, 10, 0x303030),
             'SHIP': (16, 32, 0x40A0E0), 'SHIP2': (16, 28, 0x6060A0), 'FLATTOP': (56, 40, 0x707090),
             'BIG_MISSILE': (8, 20, 0xE0E0E0), 'MUTILATOR': (48, 40, 0x904090), 'RULE': (48, 40, 0x409090),
             'SHRINE': (40, 40, 0xD0A040)}
    for name, (w, h, colour) in sizes.items():
        box(name, w, h, colour)


def indexed(blocks):
    """A block count, each block's end offset, then the blocks: the layout of fly, scene and pf.bin."""
    out = struct.pack('>H', len(blocks))
    end = 0
    for b in blocks:
        end += len(b)
        out += struct.pack('>H', end)
    return out + b''.join(blocks)


# Level data --------------------------------------------------------------------------------------
ROWS = 90
START_Y = ROWS * 16 - 16
END_Y = 176
# The path's x: MapRenderer draws the map 25 px right, which a camera x of 89 - 64 cancels.
PATH_X = 89
SWOOP_RIGHT, SWOOP_LEFT, ZIGZAG = 0, 1, 2


def fly_bin():
    groups = [[(0, 3, 12), (2, 2, 8), (4, -1, 60)],
              [(0, 3, 12), (-2, 2, 8), (-4, -1, 60)],
              [(2, 2, 8), (-2, 2, 8), (2, 2, 8), (-2, 2, 8), (0, 3, 60)]]
    blocks = []
    for frames in groups:
        ends = []
        for i in range(len(frames)):
            ends.append(3 * (i + 1))
        blocks.append(struct.pack('>H', len(frames)) + b''.join(struct.pack('>H', e) for e in ends)
                      + b''.join(struct.pack('>bbb', *f) for f in frames))
    write('fly.bin', indexed(blocks))


class Scene:
    """Actors in load order; references between them are names, resolved when written."""

    def __init__(self, escort=0):
        self.actors = []
        self.names = {}
        self.add('hero', 0, PATH_X, START_Y, params=['n0'])
        self.add('rules', 3, 0, 0, params=[escort])
        self.add('player', 9, PATH_X, START_Y - 40, layer=4, flags=1, params=[0] * 8)

    def add(self, name, cls, x, y, sub=0, layer=-1, flags=0, nxt=None, params=()):
        self.names[name] = len(self.actors)
        self.actors.append((cls, sub, x, y, layer, flags, nxt, list(params)))
        return name

    def path(self, *nodes):
        """nodes: y, or (y, repeats) for a stretch flown again."""
        for i, node in enumerate(nodes):
            y, repeats = node if isinstance(node, tuple) else (node, 0)
            last = i == len(nodes) - 1
            self.add('n%d' % i, 1, PATH_X, y, nxt=None if last else 'n%d' % (i + 1),
                     params=[0, -2, 0, 1 if repeats else 0, 0, repeats])

    def unit(self, name, cls, x, y, fly=-1, vx=0, vy=0, fire=0, item=-1, links=0, ldx=0, ldy=0, nxt=None, world=False,
             layer=2):
        flags = (0 if world else 4) | (2 if links else 0)
        return self.add(name, cls, x, y, layer=layer, flags=flags, nxt=nxt,
                        params=[fly, vx, vy, fire, item, links, ldx, ldy])

    def trigger(self, name, y, *spawned):
        self.add(name, 2, 64, y, params=(list(spawned) + [-1] * 4)[:4])

    def boss(self, trigger_y, cls, block, part=None, alarm=True):
        """A trigger at the end of the path that raises the warning and brings in the boss."""
        self.unit('boss', cls, 64, -40, fire=8, nxt='part' if part else None, layer=3)
        self.add('entrance', 4, 64, 0, sub=1, flags=4, nxt='boss', params=[0, 0, 0, block])
        spawned = ['entrance']
        if part:
            self.unit('part', part, 64, -28, fire=12, layer=4)
            spawned.append('part')
        if alarm:
            self.add('alarm', 7, 64, 40, layer=6, flags=4, params=[0] * 8)
            spawned.append('alarm')
        self.trigger('boss_trigger', trigger_y, *spawned)

    def ref(self, value):
        return self.names[value] if isinstance(value, str) else value

    def block(self):
        out = struct.pack('>H', len(self.actors))
        for cls, sub, x, y, layer, flags, nxt, params in self.actors:
            body = struct.pack('>BBhhbBh', cls, sub, x, y, layer, flags, -1 if nxt is None else self.ref(nxt))
            body += bytes(self.ref(p) & 255 for p in params)
            out += bytes([len(body)]) + body
        return out


def waves(scene, small, medium):
    """The common waves: a chain of small planes, two medium planes with items, a zigzag trio."""
    scene.unit('chain', small, 20, -20, fly=SWOOP_RIGHT, fire=15, links=3, ldx=0, ldy=-16)
    scene.trigger('t1', 1250, 'chain')
    scene.unit('m1', medium, 30, -20, vy=2, fire=10, item=0)
    scene.unit('m2', medium, 98, -20, vy=2, fire=10, item=2)
    scene.trigger('t2', 1050, 'm1', 'm2')
    scene.unit('z1', small, 40, -20, fly=ZIGZAG, fire=12, item=1)
    scene.unit('z2', small, 64, -36, fly=ZIGZAG, item=2)
    scene.unit('z3', small, 88, -20, fly=ZIGZAG, fire=12, item=4)
    scene.trigger('t3', 500, 'z1', 'z2', 'z3')


def scenes():
    entry = bytes([0, 3] * 30)
    out = []
    s = Scene()  # 0: planes, a bridge that releases a pair, a ground gun
    s.path(START_Y, END_Y)
    waves(s, 15, 16)
    s.unit('b1', 15, 30, -20, fly=SWOOP_LEFT, fire=10)
    s.unit('b2', 15, 98, -20, fly=SWOOP_RIGHT, fire=10)
    s.add('bridge', 8, PATH_X, 800, layer=0, params=['b1', 'b2', -1, -1, 1, 0, 0, 0])
    s.unit('gun', 12, 40, -10, fire=10, item=0, layer=1)
    s.trigger('t4', 700, 'gun')
    out.append(s)

    s = Scene()  # 1: big plane boss
    s.path(START_Y, END_Y)
    waves(s, 15, 16)
    s.unit('f14', 23, 125, 1100, vy=1, world=True, layer=5)
    s.unit('g1', 10, 30, -20, vy=1, fire=8, item=1)
    s.unit('g2', 10, 98, -20, vy=1, fire=8, item=0)
    s.trigger('t4', 800, 'g1', 'g2')
    s.unit('gun', 12, 64, -10, fire=10, item=2, layer=1)
    s.trigger('t5', 650, 'gun')
    s.boss(END_Y - 150, 17, 0)
    out.append(s)

    s = Scene()  # 2: never played
    s.path(START_Y, END_Y)
    out.append(s)

    s = Scene()  # 3: a stretch flown twice, missiles and ships, the flattop
    s.path(START_Y, (900, 1), 740, END_Y)
    waves(s, 15, 10)
    s.unit('ship', 26, 55, 1000, fire=12, item=0, world=True, layer=1)
    s.unit('missile', 28, 90, -20, vy=5)
    s.trigger('t4', 600, 'missile')
    s.boss(END_Y - 150, 27, 1)
    out.append(s)

    s = Scene(escort=2)  # 4: escort two ships to the end of the path
    s.path(START_Y, END_Y)
    waves(s, 15, 16)
    s.unit('ship1', 25, 65, START_Y - 80, vy=-2, world=True, layer=1)
    s.unit('ship2', 25, 113, START_Y - 80, vy=-2, world=True, layer=1)
    # Depth charges in the ships' columns: first above the left ship, then above the right one.
    for i, (x, y) in enumerate([(65, 1150), (65, 950), (65, 750), (113, 650), (113, 450), (113, 300)]):
        s.unit('charge%d' % i, 24, x, y, fire=8, item=2 if i % 3 == 0 else -1, world=True, layer=1)
    s.unit('raider', 26, 125, 700, fire=12, item=1, world=True, layer=1)
    out.append(s)

    s = Scene()  # 5: the mutilator
    s.path(START_Y, END_Y)
    waves(s, 15, 28)
    s.unit('f14', 23, 45, 1100, vy=1, world=True, layer=5)
    s.boss(END_Y - 150, 29, 2)
    out.append(s)

    s = Scene()  # 6: dragon bones and the shrine, shown and hidden by turns
    s.path(START_Y, END_Y)
    waves(s, 15, 18)
    s.unit('gun', 12, 90, -10, fire=10, item=1, layer=1)
    s.trigger('t4', 700, 'gun')
    s.boss(END_Y - 150, 32, 3, alarm=False)
    out.append(s)

    s = Scene()  # 7: a tank with its turret, and the rule with its own
    s.path(START_Y, END_Y)
    waves(s, 15, 16)
    s.unit('tank', 13, 40, -30, fire=0, item=1, nxt='turret', layer=1)
    s.unit('turret', 14, 52, -30, fire=10, layer=2)
    s.trigger('t4', 800, 'tank', 'turret')
    s.unit('missile', 28, 90, -20, vy=5)
    s.trigger('t5', 600, 'missile')
    s.boss(END_Y - 150, 30, 4, part=12)
    out.append(s)

    s = Scene()  # 8: never reached
    s.path(START_Y, END_Y)
    out.append(s)

    data = indexed([s.block() for s in out])
    entries = [entry] * 5
    data += struct.pack('>h', len(entries)) + b''.join(struct.pack('>h', len(e)) + e for e in entries)
    write('scene.bin', data)


def maps():
    records = [struct.pack('>HHHH', 16, 16, 8, ROWS) + bytes(ROWS * 8 * 2) for _ in range(9)]
    write('pf.bin', indexed(records))
    for kind, (a, b) in enumerate([(0x305030, 0x284828), (0x204060, 0x1C3858), (0x403828, 0x383020), (0x302838, 0x282030)]):
        png('map%d' % kind, 128, 160, [(x, y, 32, 32, a if (x + y) // 32 % 2 else b) for x in range(0, 128, 32)
                                        for y in range(0, 160, 32)])


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    front_end()
    play_art()
    fly_bin()
    scenes()
    maps()
