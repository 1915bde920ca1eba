#!/usr/bin/env python3
"""Makes the game's binary data files and placeholder PNGs under this res/ folder.

Run: python3 make_res.py   (standard library only; writes beside this file)

Data files are big-endian, in the exact order the Java loaders read them:
  data/person         General.loadPersonData
  data/others         General.loadOthersData
  data/enemyInfoSkip  BattleScene.loadEnemySkip
  data/enemyInfo      BattleScene.loadEnemyData
  data/trapInfo       BattleScene.loadTrapData
Every image is a plain placeholder: one dull colour (a few have bands or cells).
"""
import os
import struct
import zlib

RES = os.path.dirname(os.path.abspath(__file__))

# ---------------------------------------------------------------- copies of Java tables
# General.frameCounts: width, height of each person kind 0-13
FRAME_COUNTS = [50, 63, 32, 63, 30, 62, 32, 63, 41, 63, 41, 63, 41, 63, 41, 63,
                41, 63, 41, 63, 41, 63, 32, 50, 32, 50, 32, 50]
# General.skillCosts[kind][0]: the distance from which an enemy of that kind swings
MELEE_RANGE = [90, 100, 80, 70, 80, 80, 80, 80, 80, 80, 80, 60, 70, 120]
KINDS = 14
TYPES = 35  # General.generalNames


def kind_of(t):
    """othersBytes: enemy/hero type -> person kind."""
    if t <= 2:
        return t                   # the three heroes
    if t <= 22:
        return 3 + (t - 3) % 8     # named generals share kinds 3-10
    if t <= 26:
        return 11                  # 刀兵
    if t <= 30:
        return 12                  # 枪兵
    return 13                      # 弓箭兵


def image_id(kind):
    """Image /game/actor/A<id> drawn for a kind; heroes use ids from Actor.imageTable."""
    return {0: 4, 1: 0, 2: 38}.get(kind, 10 + kind)


# ---------------------------------------------------------------- animations
# frames per action state 0..25 (one frame per tick); animation index = action state
ANIM_FRAMES = [4, 4, 6, 6, 8, 3, 4, 4, 6, 4,     # spawn idle walk dash jump land flinch*2 down lying
               1, 6, 6, 6, 6, 6, 6, 40, 24, 2,   # dead, dash/jump attack, combo 13-16, skills 17/18, guard
               2, 4, 8, 4, 4, 4]                 # 20, charge, charged attack 22, 23-25
# action index (row of attackFrameMap) -> action state
ATTACK_STATES = [13, 14, 15, 16, 17, 18, 11, 12, 22]
# action state -> (frame that hits, bonus damage, reaction 0 flinch 1 knockdown 2/3 launch)
ATTACKS = {13: (3, 0, 0), 14: (3, 2, 0), 15: (3, 4, 0), 16: (3, 6, 1),
           17: (20, 20, 2), 18: (12, 15, 3), 11: (3, 4, 0), 12: (3, 4, 0), 22: (4, 10, 1)}
SKILL_BOX = [-20, -60, 120, 60, 25]   # {dx, dy, w, h, depth} for skills 17 and 18


def attack_box(kind, state):
    """{dx forward of posX, dy (negative = above the ground line), w, h, depth reach}."""
    if state in (17, 18):
        return SKILL_BOX
    return [10, -50, max(50, min(90, MELEE_RANGE[kind])), 40, 15]


# frame keys of each frame set: 0 standing, 1 lunging 6 px forward (the attack frame)
def frame_parts(kind, key):
    w, h = FRAME_COUNTS[2 * kind], FRAME_COUNTS[2 * kind + 1]
    return [image_id(kind), 1, -(w // 2) + 6 * key, -h]   # {image id, clip 1, dx, dy}


def anim_keys(state):
    hit = ATTACKS.get(state, (None,))[0]
    return [1 if f == hit else 0 for f in range(ANIM_FRAMES[state])]


# ---------------------------------------------------------------- stages and enemies
# BattleScene.barrierMapIndices[c][0]
BARRIER_MAPS = [[0, 1, 2, 3, 4, 5, 6], [4, 1, 2, 3, 0], [4, 3, 2, 1, 0], [2, 1, 0],
                [0, 1, 2, 3, 4, 5], [0, 1, 2, 3, 4, 5, 6], [0, 1, 2, 3, 4, 5, 6]]
# BattleScene.stageTypeTable[c][0]
STAGE_TYPES = [[2, 3, 3, 3, 3, 3, 3], [1, 0, 0, 0, 0], [1, 0, 0, 0, 0], [2, 3, 3],
               [2, 3, 3, 3, 3, 3], [1, 0, 0, 3, 3, 0, 0], [1, 0, 0, 0, 0, 0, 0]]
# MapRenderer.mapIndexTable[c]
MAP_INDEX = [[0, 1, 2, 3, 4, 5, 6], [7, 8, 7, 9, 7], [16, 17, 17, 17, 18], [19, 13, 10],
             [20, 21, 21, 21, 22, 0], [20, 23, 24, 24, 23, 25, 26], [18, 17, 17, 17, 17, 17, 35]]
# MapRenderer.mapBounds[map] = {walk band top, height}
MAP_BOUNDS = [[160, 66], [173, 63], [175, 63], [175, 63], [173, 67], [178, 57], [178, 57],
              [170, 42], [170, 38], [170, 42], [150, 80], [], [], [173, 65], [], [], [163, 74],
              [178, 60], [178, 60], [150, 80], [147, 90], [175, 62], [145, 90], [170, 46],
              [170, 48], [165, 73], [156, 82], [], [], [], [], [], [], [], [], [165, 40]]
# General.attackFrames[c][0][barrier]: enemy types loaded per barrier (3 = the general)
ENEMY_TYPES = [[[], [3, 24], [3, 24], [24], [3, 24], [3, 24], [3, 24]],
               [[], [24, 3], [24], [24, 3], [24, 3]],
               [[], [24], [24], [24], [24, 3]],
               [[], [24, 3], [24, 3]],
               [[], [24], [24], [24, 3], [24, 3], [24, 3]],
               [[], [24, 3], [24], [24], [24, 3], [24, 3], [24, 3]],
               [[], [24], [24], [24], [24], [24], [24, 3]]]
# trigger x per stage type, from the hero's start toward the door:
#   0/1 enter at 850 walking left to 750 (door x 0 / 400); 2/3 enter at -50 to 50 (door 400 / 800)
TRIGGERS = {0: [700, 450, 200], 1: [700, 560, 440], 2: [300, 360, 390], 3: [350, 550, 750]}
AHEAD = {0: 0, 1: 0, 2: 1, 3: 1}   # spawn side in front of the hero (0 left edge, 1 right edge)
ENDLESS = {(0, 3), (4, 1)}         # (chapter, barrier) whose first entry respawns forever (mode 2)


def barrier_entries(c, b):
    """Rows of 8 shorts {type, side, mode, spawns, x, y, ground y, trigger x}."""
    types = ENEMY_TYPES[c][b]
    if not types:
        return []
    st = STAGE_TYPES[c][b]
    top, height = MAP_BOUNDS[MAP_INDEX[c][BARRIER_MAPS[c][b]]]
    last = b == len(BARRIER_MAPS[c]) - 1
    rows = []
    for i, trigger in enumerate(TRIGGERS[st]):
        kind = 3 if (i == 2 and 3 in types) else 24        # the general comes last
        side = AHEAD[st] if i != 1 else 1 - AHEAD[st]      # the middle one from behind
        spawns = 1 if kind == 3 else [2, 1, 3][i]
        mode = 2 if (i == 0 and (c, b) in ENDLESS and not last) else 1
        ground = top + height * (i + 1) // 4
        rows.append([kind, side, mode, spawns, 0, 0, ground, trigger])
    return rows


# ---------------------------------------------------------------- traps
TRAP_KINDS = [[[40, 20, 10, 1, 20]]]     # [kind][row]: {width, height, damage, reaction, lifetime}
TRAPS = {1: [[0, 300, 0, 180]]}          # map id -> {kind, x, airHeight, ground y}; 36 maps


# ---------------------------------------------------------------- binary writers
def pack(fmt, values):
    return struct.pack('>%d%s' % (len(values), fmt), *values)


def table1(vals, fmt, count='i'):
    return pack(count, [len(vals)]) + pack(fmt, vals)


def table2(rows, fmt, count='i'):
    return pack(count, [len(rows)]) + b''.join(table1(r, fmt, count) for r in rows)


def table3(grid, fmt, count='i'):
    return pack(count, [len(grid)]) + b''.join(table2(g, fmt, count) for g in grid)


def write(rel, data):
    path = os.path.join(RES, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def make_person():
    clips = [[[0, 0, FRAME_COUNTS[2 * k], FRAME_COUNTS[2 * k + 1]]] for k in range(KINDS)]
    frames = [[frame_parts(k, 0), frame_parts(k, 1)] for k in range(KINDS)]
    anims = [[anim_keys(s) for s in range(26)] for k in range(KINDS)]
    write('data/person', table3(clips, 'h') + table3(frames, 'h') + table3(anims, 'h'))


def make_others():
    frame_map, rects, props = [], [], []
    for k in range(KINDS):
        frame_map.append([[ai if f == ATTACKS[s][0] else -1 for f in range(ANIM_FRAMES[s])]
                          for ai, s in enumerate(ATTACK_STATES)])
        rects.append([attack_box(k, s) for s in ATTACK_STATES])
        props.append([[ATTACKS[s][1], ATTACKS[s][2], 0] for s in ATTACK_STATES])
    frame_table = [list(range(26)) for k in range(KINDS)]
    action_index = [[ATTACK_STATES.index(s) if s in ATTACK_STATES else -1 for s in range(26)]
                    for k in range(KINDS)]
    kinds = [kind_of(t) for t in range(TYPES)]
    byte_rows = [[image_id(kinds[t])] for t in range(TYPES)]
    byte_grid = [[] for t in range(TYPES)]
    byte_rows[24].append(-30)     # type 24 also loads a region of A30 ...
    byte_grid[24] = [0]           # ... region 0 of intData
    int_data = [[0, 0], [16, 16]]  # region 0: {x, y}, {w, h}
    write('data/others',
          table3(frame_map, 'b') + table3(rects, 'h') + table3(props, 'h')
          + table2(frame_table, 'b') + table2(action_index, 'b')
          + table1(kinds, 'b')           # othersBytes: type -> person kind
          + table1(kinds, 'b')           # extraBytes: type -> clip set
          + table2(byte_rows, 'b') + table2(byte_grid, 'b') + table2(int_data, 'i')
          + table1(kinds, 'b'))          # trailingBytes: type -> frame set


def make_enemies():
    chapters = []
    for c in range(7):
        stages = [[sum(barrier_entries(c, b), []) for b in range(len(BARRIER_MAPS[c]))]]
        chapters.append(table3(stages, 'h', count='h'))
    offsets, pos = [], 0
    for blob in chapters:
        offsets.append(pos)
        pos += len(blob)
    write('data/enemyInfo', b''.join(chapters))
    write('data/enemyInfoSkip', pack('i', [8, 7] + offsets))


def make_traps():
    table = [TRAPS.get(m, []) for m in range(36)]
    write('data/trapInfo', table3(TRAP_KINDS, 'h') + table3(table, 'h'))


# ---------------------------------------------------------------- PNG placeholders
def png(rel, w, h, colour):
    """colour: an (r, g, b) tuple, or a function (x, y) -> (r, g, b)."""
    pick = colour if callable(colour) else (lambda x, y: colour)
    raw = b''.join(b'\0' + bytes(v for x in range(w) for v in pick(x, y)) for y in range(h))

    def chunk(tag, body):
        return (struct.pack('>I', len(body)) + tag + body
                + struct.pack('>I', zlib.crc32(tag + body) & 0xffffffff))
    write(rel + '.png', b'\x89PNG\r\n\x1a\n'
          + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


DULL = [(120, 90, 70), (70, 100, 80), (80, 80, 120), (120, 110, 70), (100, 70, 100),
        (70, 110, 110), (130, 80, 80), (90, 120, 70), (110, 100, 120), (60, 80, 100),
        (130, 110, 100), (100, 100, 60)]


def bands(n, size, vertical=True):
    """Function colouring n equal bands (rows when vertical) in turn."""
    return lambda x, y: DULL[((y if vertical else x) // size) % len(DULL)]


def digit_cells(x, y):
    """S3: 11 cells 6 px wide; cell d has a light bar of height d+1 (of 9) on a dark ground."""
    d = x // 6
    return (220, 200, 120) if (x % 6 in (1, 2, 3) and y >= 8 - d * 8 // 10) else (40, 40, 50)


def reachable_maps():
    return sorted({MAP_INDEX[c][m] for c in range(7) for m in BARRIER_MAPS[c]})


# MapRenderer layer ids per map id (None = keep the previous layer)
BACK_IDS = {0: 0, 1: 0, 2: 0, 3: 0, 4: 0, 5: 0, 6: 0, 7: 1, 8: 1, 9: 1, 10: 1, 13: 0, 16: 0,
            17: 0, 18: 0, 19: 0, 20: 0, 21: 1, 22: 0, 23: 1, 24: 0, 25: 0, 26: 1, 35: 0}
GROUND_IDS = {0: 6, 1: 24, 2: 6, 3: 6, 4: 6, 5: 8, 6: 8, 7: 24, 8: 6, 9: 24, 10: 24, 13: 8,
              16: 8, 17: 6, 18: 6, 19: 7, 20: 24, 21: 24, 22: 24, 23: 24, 24: 6, 25: 24,
              26: 8, 35: 24}
MIDDLE_IDS = {1: [25, 26], 2: [7], 3: [7], 4: [10], 5: [10], 6: [10], 8: [15], 16: [19],
              21: [25, 26], 24: [15]}     # middleLayerIds and frontLayerIds (same folder)


def make_images():
    png('logo0', 200, 100, (90, 60, 50))
    png('logo1', 200, 100, (50, 70, 90))
    png('N', 320, 180, (70, 50, 40))                                # title
    png('isNo', 60, 40, bands(2, 20))                               # softkey halves
    png('game/selectBarrier/selecBarrier0', 100, 245, bands(7, 35))  # one band per chapter
    png('game/selectBarrier/selecBarrier1', 60, 35, (60, 60, 60))   # locked
    for i in range(3):
        png('game/selectBarrier/B%d' % i, 60, 24, DULL[i + 3])
    png('game/statebar/S0', 30, 16, (90, 70, 50))
    png('game/statebar/S1', 104, 10, (60, 60, 70))
    png('game/statebar/S2', 24, 24, (100, 80, 60))
    png('game/statebar/S3', 66, 9, digit_cells)                     # 11 digit cells
    png('game/statebar/S4', 70, 10, bands(7, 10, vertical=False))   # 7 buff icons
    png('game/statebar/A0', 30, 30, (150, 110, 90))                 # hero portrait
    for i in range(3):
        png('game/statebar/E%d' % i, 20, 20, DULL[i + 6])           # enemy portraits
    png('game/tip/0', 40, 20, (160, 140, 60))
    maps = reachable_maps()
    for m in maps:
        assert m in BACK_IDS and m in GROUND_IDS, m
    for i in sorted({BACK_IDS[m] for m in maps}):
        png('game/map/back/%d' % i, 320, 100, [(60, 80, 110), (80, 70, 100)][i])
    for i in sorted({GROUND_IDS[m] for m in maps}):
        png('game/map/ground/%d' % i, 320, 100, DULL[i % len(DULL)])
    for i in sorted({j for m in maps for j in MIDDLE_IDS.get(m, [])}):
        png('game/map/middle/%d' % i, 32, 24, DULL[(i + 5) % len(DULL)])
    sizes = {}                                   # actor image id -> (w, h)
    for kind, ids in ((0, [4, 5, 6]), (1, [0, 1, 2, 3]), (2, [38, 39])):  # Actor.imageTable
        for i in ids:
            sizes[i] = (FRAME_COUNTS[2 * kind], FRAME_COUNTS[2 * kind + 1])
    for k in range(3, KINDS):
        sizes[image_id(k)] = (FRAME_COUNTS[2 * k], FRAME_COUNTS[2 * k + 1])
    sizes[30] = (32, 32)                         # A30: type 24's region source
    for i, (w, h) in sorted(sizes.items()):
        colour = (170, 120, 130) if i in (4, 5, 6, 0, 1, 2, 3, 38, 39) else DULL[i % len(DULL)]
        png('game/actor/A%d' % i, w, h, colour)
    for i in range(6):
        png('game/bullet/%d' % i, 16, 8, (200, 180 - 20 * i, 80))
    png('game/trap/0', 40, 20, (110, 60, 40))


if __name__ == '__main__':
    make_person()
    make_others()
    make_enemies()
    make_traps()
    make_images()
