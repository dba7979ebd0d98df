#!/usr/bin/env python3
"""Stand-in for the app's backend (stub, standard library plus Debian's python3-pil for picture thumbnails): the
legacy act-key API over HTTP (port 80), the JSON API over TLS (3001), MQTT pushes through a local mosquitto
(50202), Pomelo pushes over a line-JSON socket (3010), the static downloads and the cloud links, all on its own
SQLite store.
  /usr/bin/python3 stubs/server/server.py [--fresh]   run in the foreground (Ctrl-C / SIGTERM stops everything)
  python3 stubs/server/server.py --wait      wait until a running server listens (for .ci/run)"""
import base64, email.parser, hashlib, http.server, json, os, random, secrets, shutil, signal, socket, socketserver
import sqlite3, ssl, subprocess, sys, threading, time, urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
ENV = os.environ.get
DATA = ENV('TEAMIN_DATA', '/tmp/teamin-server')
HTTP_PORT, API_PORT = int(ENV('TEAMIN_HTTP_PORT', 80)), int(ENV('TEAMIN_API_PORT', 3001))
MQTT_HOST, MQTT_PORT = ENV('TEAMIN_MQTT_HOST', 'mqtt.broker.example'), int(ENV('TEAMIN_MQTT_PORT', 50202))
MQTT_USER, MQTT_PASS = ENV('TEAMIN_MQTT_USER', 'MQTT_USER_PLACEHOLDER'), ENV('TEAMIN_MQTT_PASS', 'MQTT_PASSWORD_PLACEHOLDER')
PUSH_HOST, PUSH_PORT = ENV('TEAMIN_PUSH_HOST', 'api.example'), int(ENV('TEAMIN_PUSH_PORT', 3010))
PORTS = (HTTP_PORT, API_PORT, MQTT_PORT, PUSH_PORT)
NOT_LOGGED = '未登录'


def props(path):
    out = {}
    for line in open(path, encoding='utf-8'):
        line = line.strip()
        if line and line[0] not in '#!' and '=' in line:
            k, v = line.split('=', 1)
            out[k.strip()] = v.strip()
    return out


CFG = props(os.path.join(ROOT, 'src/main/assets/http_config.properties'))
LEGACY = {'/htdocs/app4/htdocs/api.xt': CFG['key'], '/api.xt': CFG['permit_key']}
STATIC = {'/android/teamin_version.txt': ('android/teamin_version.txt', 'text/plain'),
          '/android/vendor.apk': ('android/vendor.apk', 'application/vnd.android.package-archive'),
          '/3g/zzb.apk': ('3g/zzb.apk', 'application/vnd.android.package-archive'),
          '/staticimage': ('staticimage.png', 'image/png')}


def md5(b):
    return hashlib.md5(b if isinstance(b, bytes) else b.encode('utf-8')).hexdigest()


def strdecode(s, key):
    """Inverse of the client's NetworkUtils.strcode: Base64url (no padding) of UTF-8 XOR md5hex(key) repeated."""
    raw = base64.urlsafe_b64decode(s.strip().replace('+', '-').replace('/', '_').replace(' ', '-') + '=' * (-len(s.strip()) % 4))
    k = md5(key).encode()
    return bytes(c ^ k[i % len(k)] for i, c in enumerate(raw)).decode('utf-8')


def now():
    return int(time.time())


_seq = [0, 0]


def newid():
    """16 lower-hex chars, time ordered: 12 hex of epoch ms + 3 hex sequence + 1 random hex (the app colours by it)."""
    ms = int(time.time() * 1000)
    _seq[1] = _seq[1] + 1 if ms <= _seq[0] else 0
    _seq[0] = max(ms, _seq[0])
    return '%012x%03x%x' % (_seq[0], _seq[1] & 0xfff, random.randrange(16))


def pwhash(h):
    return hashlib.sha256(('teamin-stub:' + (h or '')).encode()).hexdigest()


SCHEMA = """
create table if not exists users(uid text primary key, tel text unique, pwd text, name text, desc text default '',
  contact text default '', pic text default '', picpath text default '', registered int, st int);
create table if not exists sessions(sid text primary key, uid text, dsn text, t int);
create table if not exists codes(tel text, purpose text, code text, exp int, primary key(tel, purpose));
create table if not exists teams(qid text primary key, name text, owner text, type text);
create table if not exists tm(qid text, uid text, role text, status text, contact text, st int, primary key(qid, uid));
create table if not exists nick(viewer text, target text, nickname text, primary key(viewer, target));
create table if not exists groups(zid text primary key, qid text, name text, ty int, own text, cct text, sct int, smt int);
create table if not exists gm(zid text, uid text, primary key(zid, uid));
create table if not exists msgs(mid text primary key, zid text, qid text, own text, ty int, txt text, aid text default '',
  taskid text default '', it int default 0, im int default 0, approve int default 0, cct text, st int);
create table if not exists tasks(tid text primary key, zid text, qid text, mid text, own text, txt text, bt text, st text,
  sct int, smt int, et int, cancel int default 0, aid text, mtxt text, mty int, who text);
create table if not exists memos(cid text primary key, zid text, qid text, mid text, own text, ty int, txt text, aid text,
  it int, taskid text, cancel int default 0, smt int);
create table if not exists reads(uid text, dt text, id text, rst int, primary key(uid, dt, id));
create table if not exists files(aid text primary key, owner text, name text, mime text, path text);
create table if not exists cloud(uid text, dt text, title text, url text);
create table if not exists cloudkeys(uid text primary key, key text);
create table if not exists devices(device_id text primary key, uid text, device_type int, t int);
create table if not exists services(pid integer primary key, titlle text, info text, add_time int);
create table if not exists approvals(aid integer primary key autoincrement, tid text, zid text, mid text, fid text,
  content text, ty int, launcher text, state int, add_time int);
create table if not exists flow(lid integer primary key autoincrement, aid int, receive_uid text, deliver_uid text,
  state int, note text, add_time int, handle_time int, is_launch int, msg text);
create table if not exists looks(uid text, lid int, primary key(uid, lid));
"""


class Fail(Exception):
    def __init__(self, msg, code='', errtype=''):
        super().__init__(msg)
        self.msg, self.code, self.errtype = msg, code, errtype


class Relogin(Fail):
    def __init__(self):
        super().__init__(NOT_LOGGED, '1001001')


DB = None
LOCK = threading.RLock()


def q(sql, *a):
    return DB.execute(sql, a).fetchall()


def q1(sql, *a):
    return DB.execute(sql, a).fetchone()


def x(sql, *a):
    return DB.execute(sql, a)


# ---------------------------------------------------------------- pushes
class Push:
    """Collects pushes during a request; sent after commit."""

    def __init__(self):
        self.mqtt, self.pomelo = [], []

    def users(self, uids, pulltype, trigger='', params=None, alert='', sound='', skip_dsn=None):
        body = json.dumps({'pulltype': pulltype, 'trigger': trigger, 'alert': alert, 'sound': sound,
                           'params': params or {}}, ensure_ascii=False)
        for uid in set(uids):
            for (dsn,) in q('select distinct dsn from sessions where uid=? and dsn!=""', uid):
                if dsn != skip_dsn:
                    self.mqtt.append(('Teamin/' + dsn, body))

    def send(self):
        for topic, body in self.mqtt:
            try:
                subprocess.run(['mosquitto_pub', '-h', '127.0.0.1', '-p', str(MQTT_PORT), '-u', MQTT_USER, '-P', MQTT_PASS,
                                '-q', '0', '-t', topic, '-m', body], timeout=10, check=True)
                log('mqtt', topic, body)
            except Exception as e:
                log('mqtt publish failed', topic, e)
        for uid, body in self.pomelo:
            POMELO.push(uid, body)


def log(*a):
    print(time.strftime('%H:%M:%S'), *a, flush=True)


# ---------------------------------------------------------------- shapes
def team_of(uid):
    r = q1('select qid from tm where uid=? order by st limit 1', uid)
    return r[0] if r else ''


def team_members(qid):
    return [r[0] for r in q('select uid from tm where qid=?', qid)]


def user(uid):
    return q1('select uid, tel, name, desc, contact, pic, registered from users where uid=?', uid)


def group_members(zid):
    return [r[0] for r in q('select uid from gm where zid=? order by rowid', zid)]


def chat_group(zid):
    g = q1('select zid, qid, name, ty, own, cct, sct, smt from groups where zid=?', zid)
    if not g:
        return None
    who = group_members(zid)
    if g[3] == 1:  # one-to-one: the app takes who[0] as the owner's partner
        who.sort(key=lambda u: u == g[4])
    return {'_id': g[0], 'gid': g[1], 'zm': g[2], 'ty': g[3], 'own': g[4], 'st': 0, 'who': who,
            'cct': g[5], 'sct': g[6], 'smt': g[7]}


def rst(uid, dt, id_):
    r = q1('select rst from reads where uid=? and dt=? and id=?', uid, dt, id_)
    return r[0] if r else 0


def mark_read(uid, dt, id_, t=None):
    x('insert or replace into reads values(?,?,?,?)', uid, dt, id_, t or now())


def group_entry(zid, uid):
    last = q1('select txt, st, ty from msgs where zid=? order by mid desc limit 1', zid)
    r = rst(uid, 'group', zid)
    return {'nc': 0, 'unread': 1 if last and last[1] > r else 0, 'lmsg': msg_text(last[2], last[0]) if last else '',
            'lmsgst': str(last[1]) if last else '0', 'rst': str(r), 'data': chat_group(zid)}


def msg_text(ty, txt):
    try:
        d = json.loads(txt) if ty in (1, 2, 5, 6) else None
    except ValueError:
        d = None
    if d is None:
        return txt
    return {1: '图片', 2: d.get('text', '语音'), 5: '位置: ' + str(d.get('text', '')), 6: '附件: ' + str(d.get('name', ''))}[ty]


MSG_COLS = 'mid, zid, qid, own, ty, txt, aid, taskid, it, im, approve, cct, st'


def msg_json(r):
    return {'_id': r[0], 'zid': r[1], 'gid': r[2], 'own': r[3], 'ty': r[4], 'txt': r[5], 'aid': r[6], 'taskid': r[7],
            'it': r[8], 'im': r[9], 'approve': r[10], 'cct': r[11], 'st': r[12], 'ana': None}


TASK_COLS = 'tid, qid, zid, mid, own, txt, bt, st, sct, smt, et, cancel, aid, mtxt, mty, who'


def task_json(r):
    if not r:
        return None
    return {'_id': r[0], 'gid': r[1], 'zid': r[2], 'mid': r[3], 'own': r[4], 'txt': r[5], 'bt': r[6], 'st': r[7],
            'sct': str(r[8]), 'smt': str(r[9]), 'et': r[10], 'cancel': r[11], 'aid': r[12], 'mtxt': r[13], 'mty': r[14],
            'who': json.loads(r[15] or '[]'), 'down': 0}


MEMO_COLS = 'cid, mid, ty, qid, aid, txt, zid, own, smt, it, taskid, cancel'


def memo_json(r):
    if not r:
        return None
    return {'_id': r[0], 'mid': r[1], 'ty': r[2], 'gid': r[3], 'aid': r[4], 'txt': r[5], 'zid': r[6], 'down': 0,
            'own': r[7], 'smt': r[8], 'ana': None, 'it': r[9], 'taskid': r[10], 'cancel': r[11]}


def my_groups(uid):
    return [r[0] for r in q('select zid from gm where uid=?', uid)]


def task_visible(uid, t):
    return t and t[2] in my_groups(uid)


def task_unread(uid, t):
    return 1 if t[4] != uid and t[9] > rst(uid, 'task', t[0]) else 0


def task_unread_count(uid, zid=None):
    zs = [zid] if zid else my_groups(uid)
    n = 0
    for z in zs:
        for t in q('select %s from tasks where zid=? and cancel=0' % TASK_COLS, z):
            n += task_unread(uid, t)
    return n


def memo_unread(uid, m):
    return 1 if m[7] != uid and m[8] > rst(uid, 'memo', m[0]) else 0


def counts(uid, zid):
    ts = q('select %s from tasks where zid=? and cancel=0' % TASK_COLS, zid)
    ms = q('select %s from memos where zid=?' % MEMO_COLS, zid)
    return {'task_cnt': len(ts), 'memo_cnt': len(ms), 'task_unread': sum(task_unread(uid, t) for t in ts),
            'memo_unread': sum(memo_unread(uid, m) for m in ms)}


def msg_list(uid, zid, rows):
    tids = {r[7] for r in rows if r[7]}
    rel = {t: task_json(q1('select %s from tasks where tid=?' % TASK_COLS, t)) for t in tids}
    out = {'ok': '1', 'list': {r[0]: {'nc': 0, 'data': msg_json(r)} for r in rows},
           'relate_task': {k: v for k, v in rel.items() if v}, 'group': chat_group(zid) if zid else None}
    if zid:
        out.update(counts(uid, zid))
    return out


def member_json(qid, uid):
    r = q1('select u.uid, u.name, u.tel, t.contact, t.st, t.role, t.status, u.registered, u.pic '
           'from tm t join users u on u.uid=t.uid where t.qid=? and t.uid=?', qid, uid)
    return {'uid': r[0], 'memberName': r[1], 'memberTel': r[2], 'memberContact': r[3], 'st': str(r[4]),
            'roleDesc': r[5], 'statusDesc': r[6], 'ty': 1 if r[7] else 0, 'pic': r[8]}


# ---------------------------------------------------------------- legacy operations
class Ctx:
    def __init__(self, p, body, file):
        self.p, self.body, self.file, self.push = p, body, file, Push()
        self.uid, self.dsn = None, None

    def g(self, k, d=''):
        return self.p.get(k, d)

    def sess(self):
        r = q1('select uid, dsn from sessions where sid=?', self.g('sid'))
        if not r:
            raise Relogin()
        self.uid, self.dsn = r
        return self.uid

    def perm(self):
        """EgUser.* ops: user (tel) + pwd (hash), else sid."""
        r = q1('select uid, pwd from users where tel=? and registered=1', self.g('user'))
        if r and r[1] == pwhash(self.g('pwd')):
            self.uid = r[0]
            s = q1('select dsn from sessions where uid=? order by t desc limit 1', self.uid)
            self.dsn = s[0] if s else None
            return self.uid
        return self.sess()

    def in_group(self, zid):
        if not q1('select 1 from gm where zid=? and uid=?', zid, self.uid):
            raise Fail('不在该群组中')

    def team(self, qid=None):
        qid = qid if qid is not None else self.g('qu')
        r = q1('select role from tm where qid=? and uid=?', qid, self.uid)
        if not r:
            raise Fail('不在该团队中')
        return r[0]

    def store_file(self, f):
        aid = newid()
        path = os.path.join(DATA, 'files', aid)
        with open(path, 'wb') as fh:
            fh.write(f['data'])
        x('insert into files values(?,?,?,?,?)', aid, self.uid, f['name'], f['mime'], path)
        return aid, path


OPS = {}


def op(*keys):
    def deco(fn):
        for k in keys:
            OPS[k] = fn
        return fn
    return deco


def ok(**kw):
    return dict(ok='1', **kw)


def check_code(tel, purpose, code, consume=True):
    r = q1('select code, exp from codes where tel=? and purpose=?', tel, purpose)
    if not r or r[0] != code or r[1] < now():
        raise Fail('验证码错误')
    if consume:
        x('delete from codes where tel=? and purpose=?', tel, purpose)


def make_code(tel, purpose):
    code = '%04d' % random.randrange(10000)
    x('insert or replace into codes values(?,?,?,?)', tel, purpose, code, now() + 1800)
    log('SMS code for %s (%s): %s' % (tel, purpose, code))


def new_session(uid, dsn):
    sid = secrets.token_hex(16)
    if dsn:
        x('delete from sessions where dsn=?', dsn)
    x('insert into sessions values(?,?,?,?)', sid, uid, dsn, now())
    return sid


@op('login.default.loginok')
def login(c):
    r = q1('select uid, pwd, name, desc, contact from users where tel=? and registered=1', c.g('tel'))
    if not r or r[1] != pwhash(c.g('pwd')):
        raise Fail('账号或密码错误', '1001002')
    uid = r[0]
    sid = new_session(uid, c.g('dsn'))
    qid = team_of(uid)
    t = q1('select name, owner from teams where qid=?', qid) or ('', '')
    role = q1('select role, contact from tm where qid=? and uid=?', qid, uid) or ('', '')
    return ok(sid=sid, login={'sid': sid, 'uid': uid, 'gid': qid, 'tel': c.g('tel'), 'name': r[2], 'desc': r[3],
                              'gname': t[0], 'gown': t[1], 'contact': role[1] or r[4],
                              'ty': '4' if role[0] == '2' else ('1' if qid else '0'), 'info': {'nickname': r[2]}},
              msg={'msginfo': {'serverinfo': {'host': MQTT_HOST, 'port': MQTT_PORT, 'user': MQTT_USER,
                                              'password': MQTT_PASS}}})


@op('login.default.logout')
def logout(c):
    c.sess()
    x('delete from sessions where sid=?', c.g('sid'))
    return ok()


@op('EgUser.user.sendcode')
def sendcode(c):
    if len(c.g('tel')) != 11 or not c.g('tel').isdigit():
        raise Fail('手机号格式错误')
    if q1('select 1 from users where tel=? and registered=1', c.g('tel')):
        raise Fail('该手机号已注册')
    make_code(c.g('tel'), 'reg')
    return ok()


@op('EgUser.user.checkcode')
def checkcode(c):
    check_code(c.g('tel'), 'reg', c.g('code'), False)
    return ok()


@op('EgUser.user.reg')
def register(c):
    tel = c.g('tel')
    if q1('select 1 from users where tel=? and registered=1', tel):
        raise Fail('该手机号已注册')
    check_code(tel, 'reg', c.g('code'))
    r = q1('select uid, name from users where tel=?', tel)
    if r:
        uid, name = r
        x('update users set pwd=?, registered=1, st=? where uid=?', pwhash(c.g('pwd')), now(), uid)
        qid = team_of(uid)
        if qid:
            x('update tm set st=? where qid=? and uid=?', now(), qid, uid)
            c.push.users(team_members(qid), 'com.update')
    else:
        uid, name = newid(), tel
        x('insert into users(uid, tel, pwd, name, registered, st) values(?,?,?,?,1,?)', uid, tel, pwhash(c.g('pwd')), name, now())
    return ok(sid=new_session(uid, c.g('dsn')), user={'uid': uid, 'name': name, 'ty': '1'})


@op('EgUser.user.lostpwd')
def lostpwd(c):
    if not q1('select 1 from users where tel=? and registered=1', c.g('tel')):
        raise Fail('该手机号未注册')
    make_code(c.g('tel'), 'reset')
    return ok()


@op('EgUser.user.newpwd')
def newpwd(c):
    tel = c.g('tel')
    if 'new_pwd' not in c.p:
        check_code(tel, 'reset', c.g('code'), False)
        return ok()
    check_code(tel, 'reset', c.g('code'))
    uid = q1('select uid from users where tel=?', tel)[0]
    x('update users set pwd=? where uid=?', pwhash(c.g('new_pwd')), uid)
    x('delete from sessions where uid=?', uid)
    return ok()


@op('EgUser.profile.resetpwd')
def resetpwd(c):
    r = q1('select uid, pwd from users where tel=? and registered=1', c.g('user'))
    if not r:
        raise Relogin()
    if r[1] != pwhash(c.g('pwd')):
        raise Fail('原密码错误')
    x('update users set pwd=? where uid=?', pwhash(c.g('new_pwd')), r[0])
    return ok()


@op('EgUser.group.mylist')
def mylist(c):
    qid = team_of(c.perm())
    if not qid:
        return ok()
    t = q1('select qid, name, owner, type from teams where qid=?', qid)
    return ok(**{'0': {'qid': t[0], 'name': t[1], 'owner': user(t[2])[2], 'owner_id': t[2], 'type': t[3]}})


@op('EgUser.group.create')
def team_create(c):
    c.perm()
    name = (c.body or {}).get('name', '').strip()
    if not name:
        raise Fail('团队名称不能为空')
    if team_of(c.uid):
        raise Fail('已加入团队')
    qid, t = newid(), now()
    x('insert into teams values(?,?,?,?)', qid, name, c.uid, '1')
    x('insert into tm values(?,?,?,?,?,?)', qid, c.uid, '2', '1', '', t)
    x('insert into groups values(?,?,?,?,?,?,?,?)', qid, qid, name, 3, c.uid, str(t), t, t)  # the team's own chat
    x('insert into gm values(?,?)', qid, c.uid)
    return ok(qu=qid)


def leave_team(qid, uid):
    x('delete from tm where qid=? and uid=?', qid, uid)
    x('delete from gm where uid=? and zid in (select zid from groups where qid=?)', uid, qid)


@op('EgUser.group.exit')
def team_exit(c):
    c.perm()
    if c.team() == '2':
        raise Fail('创建者不能退出团队')
    leave_team(c.g('qu'), c.uid)
    c.push.users(team_members(c.g('qu')), 'com.update')
    return ok()


@op('EgUser.group.delete')
def team_delete(c):
    c.perm()
    qid = c.g('qu')
    if c.team() != '2':
        raise Fail('只有创建者可以解散团队')
    if len(team_members(qid)) > 1:
        raise Fail('团队中还有其他成员')
    for tbl in ('tm', 'groups', 'msgs', 'tasks', 'memos'):
        x('delete from %s where qid=?' % tbl, qid)
    x('delete from gm where zid not in (select zid from groups)')
    x('delete from teams where qid=?', qid)
    return ok()


@op('EgUser.group.member')
def members(c):
    c.perm()
    qid = c.g('qu')
    c.team(qid)
    known = {str(k): str(v) for k, v in ((c.body or {}).get('mts') or {}).items()}
    uids = team_members(qid)
    u = [member_json(qid, m) for m in uids]
    return ok(member={'U': [m for m in u if known.get(m['uid']) != m['st']], 'D': [k for k in known if k not in uids]})


@op('EgUser.group.memberadd')
def member_add(c):
    c.perm()
    qid, tel = c.g('qu'), c.g('tel')
    c.team(qid)
    if len(tel) != 11 or not tel.isdigit():
        raise Fail('手机号格式错误')
    r = q1('select uid from users where tel=?', tel)
    uid = r[0] if r else newid()
    if not r:
        x('insert into users(uid, tel, pwd, name, registered, st) values(?,?,?,?,0,?)', uid, tel, '', c.g('contact') or tel, now())
    other = team_of(uid)
    if other and other != qid:
        raise Fail('该用户已加入其他团队')
    if other != qid:
        x('insert into tm values(?,?,?,?,?,?)', qid, uid, '1', '1', c.g('contact'), now())
        if q1('select 1 from groups where zid=?', qid):
            x('insert or ignore into gm values(?,?)', qid, uid)
            x('update groups set smt=? where zid=?', now(), qid)
    c.push.users(team_members(qid), 'com.update', skip_dsn=c.dsn)
    return ok(**member_json(qid, uid))


@op('EgUser.group.memberdel')
def member_del(c):
    c.perm()
    qid, mu = c.g('qu'), c.g('mu')
    if c.team(qid) != '2' or mu == c.uid:
        raise Fail('没有权限')
    leave_team(qid, mu)
    c.push.users([mu], 'com.del')
    c.push.users(team_members(qid), 'com.update', skip_dsn=c.dsn)
    return ok()


@op('EgUser.group.confirm')
def member_confirm(c):
    c.perm()
    qid, mu = c.g('qu'), c.g('mu')
    if c.team(qid) != '2':
        raise Fail('没有权限')
    if c.g('ty') == '1':
        x('update tm set status=?, st=? where qid=? and uid=?', '1', now(), qid, mu)
    else:
        leave_team(qid, mu)
        c.push.users([mu], 'com.del')
    c.push.users(team_members(qid), 'com.update', skip_dsn=c.dsn)
    return ok()


@op('EgUser.profile.getinfo')
def getinfo(c):
    c.perm()
    u = user(c.g('uid'))
    if not u:
        raise Fail('用户不存在')
    return ok(user={'name': u[2], 'desc': u[3], 'contact': u[4]})


@op('EgUser.profile.upinfo')
def upinfo(c):
    c.perm()
    b = c.body or {}
    for k in ('name', 'desc'):
        if b.get(k) is not None:
            x('update users set %s=? where uid=?' % k, b[k], c.uid)
    if c.file:
        aid, path = c.store_file(c.file)
        x('update users set pic=?, picpath=? where uid=?', md5(c.file['data']), path, c.uid)
    qid = team_of(c.uid)
    x('update tm set st=? where uid=?', now(), c.uid)
    if qid:
        c.push.users(team_members(qid), 'user.update', params={'uid': c.uid}, skip_dsn=c.dsn)
    return ok()


@op('EgUser.profile.getpic')
def getpic(c):
    c.perm()
    r = q1('select pic, picpath from users where uid=?', c.g('uid'))
    if not r or not r[0] or r[0] == c.g('pic'):
        raise Fail('没有头像')
    return ('file', r[1], 'image/jpeg')


@op('team.group.userinfo')
def userinfo(c):
    c.sess()
    info = {}
    for u in (c.body or {}).get('uids') or []:
        r = q1('select nickname from nick where viewer=? and target=?', c.uid, u)
        if r:
            info[u] = {'nickname': r[0]}
    return ok(info=info)


@op('team.group.nickname')
def nickname(c):
    c.sess()
    b = c.body or {}
    x('insert or replace into nick values(?,?,?)', c.uid, b.get('uid', ''), b.get('nickname', ''))
    c.push.users([c.uid], 'team.group.userinfo', params={'uid': b.get('uid', '')}, skip_dsn=c.dsn)
    return ok()


@op('team.group.list')
def group_list(c):
    c.sess()
    return ok(task_unread=task_unread_count(c.uid), group={z: group_entry(z, c.uid) for z in my_groups(c.uid)})


@op('team.group.search')
def group_search(c):
    c.sess()
    s = str((c.body or {}).get('zm', ''))
    return ok(group={z: group_entry(z, c.uid) for z in my_groups(c.uid)
                     if s in (chat_group(z)['zm'] or '')})


@op('team.group.create')
def group_create(c):
    c.sess()
    g = (c.body or {}).get('group') or {}
    qid = team_of(c.uid)
    if not qid:
        raise Fail('未加入团队')
    who = [u for u in dict.fromkeys([c.uid] + [str(w) for w in g.get('who') or []]) if q1('select 1 from tm where qid=? and uid=?', qid, u)]
    name = g.get('zm') or ''
    ty = 1 if len(who) == 2 and name in ('', 'name') else 2
    if ty == 1:
        for (z,) in q('select zid from groups where ty=1 and qid=?', qid):
            if sorted(group_members(z)) == sorted(who):
                return ok(zid=z, _id=z)
    zid, t = newid(), now()
    x('insert into groups values(?,?,?,?,?,?,?,?)', zid, qid, name, ty, c.uid, str(g.get('cct', t)), t, t)
    for u in who:
        x('insert into gm values(?,?)', zid, u)
    c.push.users(who, 'team.data.pull', 'team.group.create', {'zid': zid, 'uid': c.uid}, skip_dsn=c.dsn)
    return ok(zid=zid, _id=zid)


@op('team.group.name')
def group_name(c):
    c.sess()
    zid = c.g('zid')
    c.in_group(zid)
    x('update groups set name=?, smt=? where zid=?', ((c.body or {}).get('group') or {}).get('zm', ''), now(), zid)
    c.push.users(group_members(zid), 'team.data.pull', 'team.group.name', {'zid': zid, 'uid': c.uid}, skip_dsn=c.dsn)
    return ok()


def person_uids(b):
    b = b or {}
    p = b.get('person', b)
    u = p.get('uid', []) if isinstance(p, dict) else p
    return [str(v) for v in (u if isinstance(u, list) else [u])]


@op('team.group.addperson')
def add_person(c):
    c.sess()
    zid = c.g('zid')
    c.in_group(zid)
    qid = q1('select qid from groups where zid=?', zid)[0]
    for u in person_uids(c.body):
        if q1('select 1 from tm where qid=? and uid=?', qid, u):
            x('insert or ignore into gm values(?,?)', zid, u)
    x('update groups set smt=? where zid=?', now(), zid)
    c.push.users(group_members(zid), 'team.data.pull', 'team.group.addperson', {'zid': zid, 'uid': c.uid}, skip_dsn=c.dsn)
    return ok()


@op('team.group.delperson')
def del_person(c):
    c.sess()
    zid = c.g('zid')
    c.in_group(zid)
    gone = person_uids(c.body)
    before = group_members(zid)
    for u in gone:
        x('delete from gm where zid=? and uid=?', zid, u)
    x('update groups set smt=? where zid=?', now(), zid)
    c.push.users(before, 'team.data.pull', 'team.group.delperson', {'zid': zid, 'uid': c.uid}, skip_dsn=c.dsn)
    return ok()


@op('team.group.read')
def group_read(c):
    c.sess()
    for r in (c.body or {}).get('read') or []:
        mark_read(c.uid, str(r.get('dt', '')), str(r.get('id', '')), int(r.get('rst') or now()))
    return ok()


@op('eamsg.msg.send')
def msg_send(c):
    c.sess()
    zid = c.g('zid')
    c.in_group(zid)
    m = (c.body or {}).get('msg') or {}
    ty, txt = int(m.get('ty', 0)), m.get('txt', '')
    if not isinstance(txt, str):
        txt = json.dumps(txt, ensure_ascii=False)
    mid, st = newid(), now()
    qid = q1('select qid from groups where zid=?', zid)[0]
    x('insert into msgs(%s) values(?,?,?,?,?,?,?,?,0,0,0,?,?)' % MSG_COLS,
      mid, zid, qid, c.uid, ty, txt, str(m.get('aid') or ''), str(m.get('taskid') or ''), str(m.get('cct', st)), st)
    mark_read(c.uid, 'group', zid, st)
    name = user(c.uid)[2]
    c.push.users([u for u in group_members(zid)], 'team.data.pull', 'eamsg.msg.send', {'zid': zid, 'uid': c.uid, 'id': mid},
                 alert=name + ': ' + msg_text(ty, txt), sound='xx.wav', skip_dsn=c.dsn)
    return ok(mid=mid, st=st, ana=None)


def page(rows_sql, args, up, upid, limit=50):
    if up == '1':
        rows = q(rows_sql + ' and mid<? order by mid desc limit ?', *args, upid, limit)
    elif up == '2':
        rows = q(rows_sql + ' and mid>? order by mid limit ?', *args, upid, limit)
    else:
        rows = q(rows_sql + ' order by mid desc limit ?', *args, limit)
    return rows


@op('eamsg.msg.list')
def msg_list_op(c):
    c.sess()
    zid = c.g('zid')
    c.in_group(zid)
    rows = page('select %s from msgs where zid=?' % MSG_COLS, [zid], c.g('up', '0'), c.g('upid'))
    mark_read(c.uid, 'group', zid)
    return msg_list(c.uid, zid, rows)


@op('eamsg.msg.listbytaskid')
def msg_by_task(c):
    c.sess()
    t = q1('select %s from tasks where tid=?' % TASK_COLS, c.g('taskid'))
    if not task_visible(c.uid, t):
        raise Fail('任务不存在')
    rows = page('select %s from msgs where taskid=?' % MSG_COLS, [t[0]], c.g('up', '0'), c.g('upid'), 20)
    mark_read(c.uid, 'task', t[0])
    return msg_list(c.uid, None, rows)


def own_msg(c, sender_only=False):
    c.sess()
    zid = c.g('zid')
    c.in_group(zid)
    r = q1('select %s from msgs where mid=? and zid=?' % MSG_COLS, c.g('mid'), zid)
    if not r:
        raise Fail('消息不存在')
    if sender_only and r[3] != c.uid:
        raise Fail('只能撤销自己的消息')
    return r


@op('eamsg.msg.cancel')
def msg_cancel(c):
    r = own_msg(c, True)
    x("update msgs set ty=10, txt=?, aid='' where mid=?", '撤销一条消息', r[0])
    c.push.users(group_members(r[1]), 'team.data.pull', 'eamsg.msg.send',
                 {'zid': r[1], 'uid': c.uid, 'id': r[0], 'linkmid': r[0]}, skip_dsn=c.dsn)
    return ok()


@op('eamsg.msg.bindtodo')
def msg_bindtodo(c):
    r = own_msg(c)
    t = q1('select %s from tasks where tid=?' % TASK_COLS, c.g('taskid'))
    if not task_visible(c.uid, t):
        raise Fail('任务不存在')
    x('update msgs set taskid=? where mid=?', t[0] if c.g('flag', '1') == '1' else '', r[0])
    x('update tasks set smt=? where tid=?', now(), t[0])
    c.push.users(group_members(t[2]), 'team.data.pull', 'eamsg.msg.todo', {'zid': t[2], 'uid': c.uid, 'id': t[0]}, skip_dsn=c.dsn)
    return ok()


@op('eamsg.msg.memo')
def msg_memo(c):
    r = own_msg(c)
    if c.g('flag', '1') == '1':
        e = q1('select cid from memos where mid=?', r[0])
        cid = e[0] if e else newid()
        if not e:
            x('insert into memos values(?,?,?,?,?,?,?,?,?,?,0,?)', cid, r[1], r[2], r[0], r[3], r[4], r[5], r[6], r[8], r[7], now())
        x('update msgs set im=1 where mid=?', r[0])
    else:
        e = q1('select cid from memos where mid=?', r[0])
        cid = e[0] if e else ''
        x('delete from memos where mid=?', r[0])
        x('update msgs set im=0 where mid=?', r[0])
    c.push.users(group_members(r[1]), 'team.data.pull', 'eamsg.msg.memo', {'zid': r[1], 'uid': c.uid, 'id': cid}, skip_dsn=c.dsn)
    return ok(cid=cid, _id=cid)


@op('eamsg.msg.todo')
def msg_todo(c):
    r = own_msg(c)
    d = (c.body or {}).get('todo') or {}
    g = lambda *ks, default='': next((d[k] for k in ks if d.get(k) not in (None, '')), default)
    tid, t = newid(), now()
    who = [str(w) for w in g('who', default=[]) or []]
    txt = g('txt', 'content', 'title', default=msg_text(r[4], r[5]))
    x('insert into tasks values(?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,?)', tid, r[1], r[2], r[0], str(g('own', default=c.uid)),
      txt, msg_text(r[4], r[5]), '0', t, t, int(g('et', 'endTime', default=t + 86400)), r[6], r[5], r[4], json.dumps(who))
    x('update msgs set it=1, taskid=? where mid=?', tid, r[0])
    c.push.users(group_members(r[1]), 'team.data.pull', 'eamsg.msg.todo', {'zid': r[1], 'uid': c.uid, 'id': tid},
                 alert=user(c.uid)[2] + ': ' + txt, sound='rw.wav', skip_dsn=c.dsn)
    return ok(tid=tid, _id=tid)


@op('attfile.default.upload')
def upload(c):
    c.sess()
    if not c.file:
        raise Fail('没有文件')
    return ok(aid=c.store_file(c.file)[0])


@op('attfile.default.get')
def file_get(c):
    c.sess()
    r = q1('select path, mime from files where aid=?', c.g('aid'))
    if not r or not os.path.exists(r[0]):
        return ('404',)
    size = {'m': 160, 'f': 640}.get(c.g('type'))
    if size:  # the smaller variants of a picture (HttpGetMsgSoundRequest.setMidPic / setSmallPic)
        thumb = '%s.%s' % (r[0], c.g('type'))
        try:
            from PIL import Image
            with Image.open(r[0]) as img:
                img.thumbnail((size, size))
                img.convert('RGB').save(thumb, 'JPEG', quality=80)
            return ('file', thumb, 'image/jpeg')
        except Exception as e:  # not a picture: the original
            log('thumbnail', r[0], repr(e))
    return ('file', r[0], r[1] or 'application/octet-stream')


@op('team.todo.list')
def todo_list(c):
    c.sess()
    zid, done, up = c.g('zid'), c.g('done', '0'), c.g('up', '0')
    if zid:
        c.in_group(zid)
    zs = [zid] if zid else my_groups(c.uid)
    who = c.g('uid') or c.uid
    rows = []
    for z in zs:
        rows += q('select %s from tasks where zid=? and cancel=0' % TASK_COLS, z)
    if done == '1':
        rows = [t for t in rows if t[7] == '1']
    elif done == '2':
        rows = [t for t in rows if t[7] != '1']
    elif done == '3':
        rows = [t for t in rows if task_unread(c.uid, t)]
    if c.g('my', '0') == '1':
        rows = [t for t in rows if t[4] == who or who in json.loads(t[15] or '[]')]
    if up == '1':
        rows = [t for t in rows if t[10] < int(c.g('upst') or 0)]
    rows = sorted(rows, key=lambda t: (t[10], t[0]), reverse=True)[:20]
    return ok(list={t[0]: {'nc': 0, 'unread': task_unread(c.uid, t), 'data': task_json(t)} for t in rows})


def my_task(c):
    c.sess()
    t = q1('select %s from tasks where tid=?' % TASK_COLS, c.g('tid'))
    if not task_visible(c.uid, t):
        raise Fail('任务不存在')
    return t


@op('team.todo.update')
def todo_update(c):
    t = my_task(c)
    d = (c.body or {}).get('task') or {}
    sets = {'txt': d.get('txt'), 'et': d.get('et'), 'cancel': d.get('cancel'),
            'who': json.dumps([str(w) for w in d['who']]) if d.get('who') is not None else None}
    for k, v in sets.items():
        if v is not None:
            x('update tasks set %s=? where tid=?' % k, int(v) if k in ('et', 'cancel') else v, t[0])
    x('update tasks set smt=? where tid=?', now(), t[0])
    trig = 'team.todo.delete' if str(d.get('cancel')) == '1' else 'team.todo.update'
    c.push.users(group_members(t[2]), 'team.data.pull', trig, {'zid': t[2], 'uid': c.uid, 'id': t[0]}, skip_dsn=c.dsn)
    return ok()


@op('team.todo.finish')
def todo_finish(c):
    t = my_task(c)
    x('update tasks set st=?, smt=? where tid=?', '1', now(), t[0])
    c.push.users(group_members(t[2]), 'team.data.pull', 'team.todo.update', {'zid': t[2], 'uid': c.uid, 'id': t[0]}, skip_dsn=c.dsn)
    return ok()


@op('team.memo.list')
def memo_list(c):
    c.sess()
    zid = c.g('zid')
    if zid:
        c.in_group(zid)
    zs = [zid] if zid else my_groups(c.uid)
    rows = []
    for z in zs:
        rows += q('select %s from memos where zid=?' % MEMO_COLS, z)
    if c.g('up', '0') != '0' and c.g('upid'):
        rows = [m for m in rows if m[0] < c.g('upid')]
    rows = sorted(rows, reverse=True)[:50]
    return ok(list={m[0]: {'nc': 0, 'unread': memo_unread(c.uid, m), 'data': memo_json(m)} for m in rows})


@op('team.memo.cancel')
def memo_cancel(c):
    c.sess()
    m = q1('select %s from memos where cid=?' % MEMO_COLS, c.g('memoid'))
    if not m or m[6] not in my_groups(c.uid):
        raise Fail('备忘不存在')
    x('update memos set cancel=?, smt=? where cid=?', int(c.g('cancel') or 0), now(), m[0])
    c.push.users(group_members(m[6]), 'team.data.pull', 'eamsg.msg.memo', {'zid': m[6], 'uid': c.uid, 'id': m[0]}, skip_dsn=c.dsn)
    return ok()


@op('team.data.pull')
def data_pull(c):
    c.sess()
    zid, pg, trig, id_ = c.g('zid'), c.g('page'), c.g('trigger'), c.g('id')
    member = bool(q1('select 1 from gm where zid=? and uid=?', zid, c.uid))
    if pg == 'msglist':
        c.in_group(zid)
        up = '2' if c.g('upid') else '0'
        return msg_list(c.uid, zid, page('select %s from msgs where zid=?' % MSG_COLS, [zid], up, c.g('upid')))
    if id_:
        out = ok(task=None, memo=None, unread=0, task_unread=task_unread_count(c.uid))
        if trig == 'eamsg.msg.memo':
            m = q1('select %s from memos where cid=?' % MEMO_COLS, id_)
            if m and m[6] in my_groups(c.uid):
                out.update(memo=memo_json(m), unread=memo_unread(c.uid, m))
        else:
            t = q1('select %s from tasks where tid=?' % TASK_COLS, id_)
            if task_visible(c.uid, t):
                out.update(task=task_json(t), unread=task_unread(c.uid, t))
        return out
    if pg == 'grouplist':
        return ok(group={zid: group_entry(zid, c.uid)} if member else {})
    out = ok(group=chat_group(zid) if member else None)
    out.update(counts(c.uid, zid) if member else {'task_cnt': 0, 'memo_cnt': 0, 'task_unread': 0, 'memo_unread': 0})
    return out


@op('team.cloudhelper.down')
def cloud(c):
    c.sess()
    rows = q('select dt, title, url from cloud where uid=?', c.uid)
    if not rows:
        raise Fail('未绑定', errtype='NOBIND')
    key = q1('select key from cloudkeys where uid=?', c.uid)[0]
    return ok(data=[{'dt': r[0], 'title': r[1], 'url': r[2]} for r in rows],
              ExtApi={'AppStrcodeKey': key, 'ApiUrl': 'http://%s/cloud/open?uid=%s&p=' % (c.host, c.uid)})


# ---------------------------------------------------------------- JSON API (approvals)
FLOW_SQL = ('select f.lid, a.aid, a.launcher, a.tid, a.zid, a.fid, f.receive_uid, f.deliver_uid, f.add_time, f.handle_time,'
            ' f.note, f.state, a.state, f.is_launch, a.content, a.ty, a.mid from flow f join approvals a on a.aid=f.aid')
FLOW_KEYS = ('lid aid uid tid zid fid receive_uid deliver_uid add_time handle_time note state approve_state is_launch '
             'content type old_mid').split()


def flow_json(r, uid):
    d = dict(zip(FLOW_KEYS, r))
    d['is_look'] = 1 if q1('select 1 from looks where uid=? and lid=?', uid, d['lid']) else 0
    return d


def paged(sql, args, uid, lid, page_type, limit=20):
    lid = int(lid or 0)
    if int(page_type or 0) == 0 and lid:
        rows = q(sql + ' and f.lid>? order by f.lid limit ?', *args, lid, limit)[::-1]
    else:
        rows = q(sql + (' and f.lid<?' if lid else ' and ?=0') + ' order by f.lid desc limit ?', *args, lid, limit)
    return [flow_json(r, uid) for r in rows]


def involved(uid):
    return ' and (a.launcher=? or a.aid in (select aid from flow where receive_uid=?))', [uid, uid]


def api_call(path, p, push):
    uid = str(p.get('uid', ''))
    if not q1('select 1 from sessions where sid=? and uid=?', str(p.get('token', '')), uid):
        return 0, NOT_LOGGED, ''
    g = lambda k, d='': p.get(k, d)
    ms = int(time.time() * 1000)
    if path == '/user/login':
        x('insert or replace into devices values(?,?,?,?)', str(g('device_id')), uid, int(g('device_type', 1)), now())
        return 1, '', '登录成功'
    if path in ('/gate/get2', '/gate/get'):
        return 1, '', {'host': PUSH_HOST, 'port': PUSH_PORT}
    if path == '/service/list':
        return 1, '', [dict(zip(('pid', 'titlle', 'info', 'add_time'), r)) for r in q('select * from services')]
    tid = str(g('tid'))
    if tid and not q1('select 1 from tm where qid=? and uid=?', tid, uid):
        return 0, '不在该团队中', ''
    if path == '/approve/start':
        rec = str(g('receive_uid'))
        if not q1('select 1 from tm where qid=? and uid=?', tid, rec) or rec == uid:
            return 0, '审批人无效', ''
        aid = x('insert into approvals(tid, zid, mid, fid, content, ty, launcher, state, add_time) values(?,?,?,?,?,?,?,0,?)',
                tid, str(g('zid')), str(g('mid')), str(g('fid')), str(g('content')), int(g('type', 0)), uid, ms).lastrowid
        x('insert into flow(aid, receive_uid, deliver_uid, state, note, add_time, handle_time, is_launch) values(?,?,?,?,?,?,?,1)',
          aid, uid, '', 1, '', ms, ms)
        lid = x('insert into flow(aid, receive_uid, deliver_uid, state, note, add_time, handle_time, is_launch) values(?,?,?,?,?,?,?,0)',
                aid, rec, '', 0, '', ms, ms).lastrowid
        x('update msgs set approve=1 where mid=?', str(g('mid')))
        approve_push(push, aid, lid, uid, '`%s,%s` 发起了审批' % (user(uid)[2], uid))
        return 1, '', '已发起审批'
    if path == '/approve/ulist':
        a = q1('select launcher from approvals where aid=?', int(g('aid', 0)))
        if not a:
            return 0, '审批不存在', ''
        return 1, '', list(dict.fromkeys([a[0]] + [r[0] for r in q('select receive_uid from flow where aid=?', int(g('aid', 0)))]))
    if path == '/approve/handle':
        aid, state, dlv = int(g('aid', 0)), int(g('state', 0)), str(g('deliver_uid'))
        f = q1('select lid from flow where aid=? and receive_uid=? and state=0 and is_launch=0', aid, uid)
        if not f or state not in (1, 2):
            return 0, '没有待处理的审批', ''
        a = q1('select tid from approvals where aid=?', aid)
        if dlv and (state != 1 or not q1('select 1 from tm where qid=? and uid=?', a[0], dlv)):
            return 0, '转交人无效', ''
        x('update flow set state=?, note=?, deliver_uid=?, handle_time=? where lid=?', state, str(g('note')), dlv, ms, f[0])
        lid = f[0]
        if dlv:
            lid = x('insert into flow(aid, receive_uid, deliver_uid, state, note, add_time, handle_time, is_launch) '
                    'values(?,?,?,0,?,?,?,0)', aid, dlv, '', '', ms + 1, ms + 1).lastrowid
            text = '`%s,%s` 同意并转交审批' % (user(uid)[2], uid)
        else:
            x('update approvals set state=? where aid=?', state, aid)
            text = '`%s,%s` %s了审批' % (user(uid)[2], uid, '同意' if state == 1 else '否决')
        approve_push(push, aid, lid, uid, text, final=not dlv)
        return 1, '审批已提交', '审批已提交'
    if path == '/approve/messlist':
        sql, args = involved(uid)
        # the app's list is in (handle_time, lid) order and sends its last or first row as the cursor
        ht, lid = int(g('handle_time', 0) or 0), int(g('lid', 0) or 0)
        sql = FLOW_SQL + ' where a.tid=?' + sql
        if not lid:
            rows = q(sql + ' order by f.handle_time desc, f.lid desc limit 20', tid, *args)[::-1]
        elif int(g('page_type', 0) or 0) == 0:
            rows = q(sql + ' and (f.handle_time>? or (f.handle_time=? and f.lid>?)) order by f.handle_time, f.lid limit 20',
                     tid, *args, ht, ht, lid)
        else:
            rows = q(sql + ' and (f.handle_time<? or (f.handle_time=? and f.lid<?)) order by f.handle_time desc, f.lid desc'
                     ' limit 20', tid, *args, ht, ht, lid)[::-1]
        rows = [flow_json(r, uid) for r in rows]
        for r in rows:
            x('insert or ignore into looks values(?,?)', uid, r['lid'])
        return 1, '', rows
    if path == '/approve/messlast':
        sql, args = involved(uid)
        r = q1(FLOW_SQL + ' where a.tid=?' + sql + ' order by f.handle_time desc, f.lid desc limit 1', tid, *args)
        if not r:
            return 0, '没有审批', ''
        return 1, '', {'type': 2, 'msg': q1('select msg from flow where lid=?', r[0])[0] or '', 'sound': '', 'dat': flow_json(r, uid)}
    if path in ('/approve/list', '/approve/applylist', '/approve/noapplyed', '/approve/finished'):
        where, args = ' where a.tid=?', [tid]
        conds = {'/approve/applylist': {'approve_uid': uid, 'is_launch': 1},
                 '/approve/noapplyed': {'receive_uid': uid, 'state': [0], 'is_launch': 0},
                 '/approve/finished': {'receive_uid': uid, 'state': [1, 2], 'is_launch': 0}}.get(path, p)
        for k, col in (('approve_uid', 'a.launcher'), ('receive_uid', 'f.receive_uid'), ('deliver_uid', 'f.deliver_uid')):
            if conds.get(k):
                where, args = where + ' and %s=?' % col, args + [str(conds[k])]
        st = conds.get('state') or []
        if st:
            where, args = where + ' and f.state in (%s)' % ','.join('?' * len(st)), args + [int(s) for s in st]
        if int(conds.get('is_launch', -1)) != -1:
            where, args = where + ' and f.is_launch=?', args + [int(conds['is_launch'])]
        if g('content'):
            where, args = where + ' and a.content like ?', args + ['%' + str(g('content')) + '%']
        sql, a2 = involved(uid)
        return 1, '', paged(FLOW_SQL + where + sql, args + a2, uid, g('lid'), g('page_type'))
    if path == '/approve/relevant':
        key = 'a.mid=?' if int(g('id_type', 1)) == 1 else 'a.aid=?'
        sql, args = involved(uid)
        return 1, '', [flow_json(r, uid) for r in q(FLOW_SQL + ' where ' + key + sql + ' order by f.lid', str(g('mid_aid')), *args)]
    if path == '/approve/look':
        x('insert or ignore into looks values(?,?)', uid, int(g('lid', 0)))
        return 1, '', 'ok'
    return 0, 'unknown path', ''


def approve_push(push, aid, lid, actor, text, final=False):
    x('update flow set msg=? where lid=?', text, lid)  # the last event's text, for /approve/messlast
    r = q1(FLOW_SQL + ' where f.lid=?', lid)
    a = q1('select launcher from approvals where aid=?', aid)
    for u in {a[0], r[6]}:
        push.pomelo.append((u, {'type': 2, 'msg': text, 'sound': 'sq.mp3', 'not_noti': 1 if u == actor else 0,
                                'dat': flow_json(r, u)}))
    if final and a[0] != actor:
        push.pomelo.append((a[0], {'type': 1, 'msg': '您的审批已' + ('通过' if r[12] == 1 else '被否决'), 'sound': '',
                                   'not_noti': 0, 'dat': flow_json(r, a[0])}))


# ---------------------------------------------------------------- HTTP front ends
def read_body(h):
    n = int(h.headers.get('Content-Length') or 0)
    return h.rfile.read(n) if n else b''


def parse_legacy_body(h, raw):
    """-> (json text or '', file dict or None): form json=..., or multipart with a json part and a file part."""
    ctype = h.headers.get('Content-Type', '')
    if ctype.startswith('multipart/'):
        msg = email.parser.BytesParser().parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + raw)
        text, f = '', None
        for part in msg.get_payload() if msg.is_multipart() else []:
            data = part.get_payload(decode=True) or b''
            if part.get_filename() is not None and f is None:
                f = {'name': part.get_filename(), 'mime': part.get_content_type(), 'data': data}
            elif part.get_param('name', header='content-disposition') == 'json':
                text = data.decode('utf-8')
        return text, f
    form = dict(urllib.parse.parse_qsl(raw.decode('utf-8'), keep_blank_values=True))
    return form.get('json', ''), None


class Http(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    api = False

    def log_message(self, fmt, *a):
        pass

    def send(self, code, body, ctype='application/json;charset=utf-8', extra=None):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_file(self, path, ctype):
        data = open(path, 'rb').read()
        rng = self.headers.get('Range', '')
        if rng.startswith('bytes=') and rng[6:].split('-')[0].isdigit():
            start = int(rng[6:].split('-')[0])
            if start < len(data):
                return self.send(206, data[start:], ctype, {'Content-Range': 'bytes %d-%d/%d' % (start, len(data) - 1, len(data))})
        self.send(200, data, ctype)

    def do_GET(self):
        self.handle_any(b'')

    def do_HEAD(self):
        self.handle_any(b'')

    def do_POST(self):
        self.handle_any(read_body(self))

    def handle_any(self, raw):
        path, _, query = self.path.partition('?')
        try:
            if self.api:
                return self.json_api(path, query, raw)
            if path in LEGACY:
                return self.legacy(LEGACY[path], query, raw)
            if path in STATIC:
                return self.send_file(os.path.join(HERE, 'www', STATIC[path][0]), STATIC[path][1])
            if path.startswith('/admin/') and self.client_address[0] == '127.0.0.1':
                return self.admin(path, dict(urllib.parse.parse_qsl(query)))
            if path == '/cloud/open':
                return self.cloud_open(dict(urllib.parse.parse_qsl(query)))
            self.send(404, b'not found', 'text/plain')
        except Exception as e:
            log('error', self.path, repr(e))
            self.send(500, b'server error', 'text/plain')

    def cloud_open(self, p):
        """A cloud record's link (MsgUrlData.getUrl): p holds uid, url and st under the user's binding key."""
        with LOCK:
            r = q1('select key from cloudkeys where uid=?', p.get('uid', ''))
        try:
            d = dict(urllib.parse.parse_qsl(strdecode(p.get('p', ''), r[0])))
        except Exception:
            d = {}
        if not r or d.get('uid') != p.get('uid') or not d.get('url'):
            return self.send(403, b'bad link', 'text/plain')
        self.send(302, b'', 'text/plain', {'Location': d['url']})

    def admin(self, path, p):
        """Loopback-only test helpers: read a pending SMS code; bind a cloud link to a user (and make that user's
        binding key for the cloud links)."""
        with LOCK:
            if path == '/admin/code':
                r = q1('select code from codes where tel=? and purpose=?', p.get('tel', ''), p.get('purpose', 'reg'))
                return self.send(200 if r else 404, {'code': r[0] if r else ''})
            if path == '/admin/cloud':
                x('insert into cloud values(?,?,?,?)', p.get('uid', ''), p.get('dt', ''), p.get('title', ''), p.get('url', ''))
                x('insert or ignore into cloudkeys values(?,?)', p.get('uid', ''), secrets.token_hex(8))
                DB.commit()
                return self.send(200, {'ok': '1'})
        self.send(404, b'not found', 'text/plain')

    def legacy(self, key, query, raw):
        act = query.split('act=', 1)[1].split('&', 1)[0] if 'act=' in query else ''
        try:
            plain = strdecode(urllib.parse.unquote(act), key)
        except Exception:
            plain = ''
        if not plain.startswith('key='):
            return self.send(200, {'ok': '0', 'err': ['参数错误'], 'errcode': '1000001'})
        p = dict(urllib.parse.parse_qsl(plain, keep_blank_values=True))
        text, f = parse_legacy_body(self, raw)
        if p.get('md') and text and md5(text) != p['md']:
            return self.send(200, {'ok': '0', 'err': ['校验失败'], 'errcode': '1000002'})
        fn = OPS.get(p['key'])
        if not fn:
            return self.send(200, {'ok': '0', 'err': ['未知操作 ' + p['key']], 'errcode': '1000003'})
        try:
            body = json.loads(text) if text.strip() else None
        except ValueError:
            body = None
        c = Ctx(p, body, f)
        c.host = self.headers.get('Host', 'app.example')
        with LOCK:
            try:
                res = fn(c)
                DB.commit()
            except Fail as e:
                DB.rollback()
                res = {'ok': '0', 'err': [e.msg], 'errcode': e.code, 'errtype': e.errtype}
        log('legacy', p['key'], p.get('tel') or p.get('user') or c.uid or '', '->', 'ok' if isinstance(res, tuple) or res.get('ok') == '1' else res)
        c.push.send()
        if isinstance(res, tuple):
            return self.send_file(res[1], res[2]) if res[0] == 'file' else self.send(404, b'file missing', 'text/plain')
        self.send(200, res)

    def json_api(self, path, query, raw):
        if self.command == 'POST':
            try:
                p = json.loads(raw.decode('utf-8') or '{}')
            except ValueError:
                p = dict(urllib.parse.parse_qsl(raw.decode('utf-8')))
        else:
            p = dict(urllib.parse.parse_qsl(query, keep_blank_values=True))
        push = Push()
        with LOCK:
            try:
                status, msg, dat = api_call(path, p, push)
                DB.commit()
            except (ValueError, TypeError) as e:
                DB.rollback()
                status, msg, dat = 0, '参数错误: %s' % e, ''
        log('api', path, p.get('uid', ''), '->', status, msg)
        push.send()
        self.send(200, {'status': status, 'msg': msg, 'dat': dat}, 'application/json;charset=utf-8')


class ApiHttp(Http):
    api = True


class Server(socketserver.ThreadingMixIn, http.server.HTTPServer):
    daemon_threads = True
    allow_reuse_address = True


# ---------------------------------------------------------------- Pomelo (line-JSON socket)
class PomeloHub(socketserver.ThreadingMixIn, socketserver.TCPServer):
    daemon_threads = True
    allow_reuse_address = True

    def __init__(self, addr):
        super().__init__(addr, PomeloConn)
        self.conns, self.lock = {}, threading.Lock()

    def push(self, uid, body):
        with self.lock:
            conns = list(self.conns.get(uid, []))
        for conn in conns:
            conn.write({'route': 'push_msg', 'body': body})
        log('pomelo push', uid, len(conns), body.get('type'), body.get('msg'))


class PomeloConn(socketserver.StreamRequestHandler):
    def setup(self):
        super().setup()
        self.wlock, self.uid = threading.Lock(), None

    def write(self, obj):
        try:
            with self.wlock:
                self.wfile.write((json.dumps(obj, ensure_ascii=False) + '\n').encode('utf-8'))
                self.wfile.flush()
        except OSError:
            pass

    def handle(self):
        hub = self.server
        try:
            for line in self.rfile:
                try:
                    m = json.loads(line)
                except ValueError:
                    continue
                body, route = m.get('body') or {}, m.get('route')
                if route == 'connector2.entry.connect':
                    uid = str(body.get('uid', ''))
                    with LOCK:
                        known = bool(uid and q1('select 1 from users where uid=?', uid))
                    if known:
                        with hub.lock:
                            if self.uid:
                                hub.conns.get(self.uid, set()).discard(self)
                            self.uid = uid
                            hub.conns.setdefault(uid, set()).add(self)
                    self.write({'id': m.get('id'), 'body': {'status': 1 if known else 0, 'msg': '' if known else '用户不存在'}})
                elif m.get('id') is not None:
                    self.write({'id': m.get('id'), 'body': {'status': 0, 'msg': 'unknown route'}})
        except OSError:
            pass
        finally:
            with hub.lock:
                if self.uid:
                    hub.conns.get(self.uid, set()).discard(self)


POMELO = None


# ---------------------------------------------------------------- start / stop
def start_mosquitto():
    conf, pw = os.path.join(DATA, 'mosquitto.conf'), os.path.join(DATA, 'mosquitto.passwd')
    subprocess.run(['mosquitto_passwd', '-b', '-c', pw, MQTT_USER, MQTT_PASS], check=True)
    os.chmod(pw, 0o600)
    import pwd
    with open(conf, 'w') as f:
        f.write('user %s\nlistener %d\nallow_anonymous false\npassword_file %s\npersistence false\nlog_dest stdout\n'
                'log_type error\nlog_type warning\n' % (pwd.getpwuid(os.getuid()).pw_name, MQTT_PORT, pw))
    return subprocess.Popen(['mosquitto', '-c', conf])


def listening(port):
    try:
        socket.create_connection(('127.0.0.1', port), 1).close()
        return True
    except OSError:
        return False


def wait(timeout=30):
    end = time.time() + timeout
    while time.time() < end:
        if all(listening(p) for p in PORTS):
            print('teamin stand-in server is listening on', PORTS)
            return 0
        time.sleep(0.3)
    print('teamin stand-in server did not start on', PORTS, file=sys.stderr)
    return 1


def main():
    global DB, POMELO
    if '--wait' in sys.argv:
        sys.exit(wait())
    if '--fresh' in sys.argv:
        shutil.rmtree(DATA, ignore_errors=True)
    os.makedirs(os.path.join(DATA, 'files'), exist_ok=True)
    DB = sqlite3.connect(os.path.join(DATA, 'store.db'), check_same_thread=False)
    DB.executescript(SCHEMA)
    if not q1('select 1 from services'):
        x('insert into services values(1,?,?,?)', '审批服务号', '审批消息与提醒', int(time.time() * 1000))
    DB.commit()
    mosq = start_mosquitto()
    servers = [Server(('', HTTP_PORT), Http), Server(('', API_PORT), ApiHttp)]
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(ROOT, 'src/main/assets/server.crt'), os.path.join(HERE, 'server.key'))
    servers[1].socket = tls.wrap_socket(servers[1].socket, server_side=True)
    POMELO = PomeloHub(('', PUSH_PORT))
    servers.append(POMELO)
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *a: stop.set())
    signal.signal(signal.SIGINT, lambda *a: stop.set())
    log('teamin stand-in server: http :%d, https :%d, mqtt :%d, pomelo :%d, data %s' % (HTTP_PORT, API_PORT, MQTT_PORT, PUSH_PORT, DATA))
    while not stop.wait(1):
        if mosq.poll() is not None:
            log('mosquitto exited with', mosq.returncode)
            break
    for s in servers:
        s.shutdown()
        s.server_close()
    mosq.terminate()
    mosq.wait(10)
    DB.close()
    log('stopped')


if __name__ == '__main__':
    main()
