'use strict';
// Stand-in for the club server, for local runs and tests; not the real server.
//
// Node 20, built-in modules only. All state lives in memory and is seeded at start relative to
// today (local dates "yyyy-MM-dd", times "HH:mm").
//
// Run:   PORT=0 node stubs/server.js      -> prints one line {"http":<port>,"https":<port|null>}
// Env:   PORT (http, default 8787, 0 = any free port), HOST (default 127.0.0.1),
//        TLS_PFX + TLS_PASS (PKCS12 keystore; enables the https server), HTTPS_PORT (default 0 = any),
//        UPDATE_VERSION_CODE (version offered by the update manifest, default 31).
// Both servers answer the same routes. GET /__state dumps the whole state for tests.
//
// Seed accounts: admin/admin123 (admin), spravce/spravce123 (manager), trener/trener123 (trainer
// with teaching windows), tanecnice/tanecnice123 (dancer), martin/martin123 (dancer, her partner),
// sarka/sarka123 (dancer with a pending trainer request).
//
// Paths chosen here (the app has no call for them yet):
//   POST   /api/auth/register            {username,password,email,firstName,lastName,wantsTrainer}
//   DELETE /api/account                  {password}            (alias: POST /api/account/delete)
//   GET    /api/account/partners/search?q=<text>  -> {people:[PartnerPerson]}
//   POST   /api/account/partners         {username} or {id}: request; accepts if that person asked you
//   DELETE /api/account/partners         {username} or {id}: decline incoming / cancel outgoing / unpair
//   GET    /api/recurring-trainings      -> {trainings}
//   GET    /api/recurring-holidays       -> {holidays}
//   DELETE /api/recurring-holidays       {id}                  (alias: DELETE /api/recurring-holidays/{id})
//   GET    /api/admin-users              -> {users, trainerRequests}
//   POST   /api/admin-users              unknown username = create {username,password,email,role,
//                                        clubMember,displayName}; known username = change
//                                        {password,email,displayName}; a known username with "role"
//                                        or "create":true is refused (409)
//   GET    /api/rozpis/zadosti           -> {requests}
//   GET    /api/audit-log                -> {entries} (newest first)
//   Test push: POST /api/push/native with "test":true (as Push.kt sends it); pushes go to state.push.outbox
//   GET    /updates/version.json         update manifest (alias /android-latest/version.json, the app's
//                                        path shape); APK at GET /updates/sal-<versionCode>.apk

const http = require('http');
const https = require('https');
const crypto = require('crypto');
const fs = require('fs');
const { URL } = require('url');

const envInt = (name, def) => {
  const v = process.env[name];
  return v === undefined || v === '' || isNaN(+v) ? def : +v;
};
const HOST = process.env.HOST || '127.0.0.1';
const PORT = envInt('PORT', 8787);
const HTTPS_PORT = envInt('HTTPS_PORT', 0);
const TLS_PFX = process.env.TLS_PFX || '';
const TLS_PASS = process.env.TLS_PASS || '';
const UPDATE_VERSION_CODE = envInt('UPDATE_VERSION_CODE', 31);
const COOKIE = 'sal_session';
// Dates and times are the club's, as the app reads them (Dates.prague), whatever the machine's zone.
process.env.TZ = 'Europe/Prague';

// ---------------------------------------------------------------- small helpers

const pad = (n) => String(n).padStart(2, '0');
const dkey = (d) => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
const todayKey = () => dkey(new Date());
const parseKey = (k) => {
  const m = /^(\d{4})-(\d{2})-(\d{2})$/.exec(k || '');
  if (!m) return null;
  const d = new Date(+m[1], +m[2] - 1, +m[3], 12);
  return dkey(d) === k ? d : null;
};
const addDays = (k, n) => { const d = parseKey(k); d.setDate(d.getDate() + n); return dkey(d); };
const isoWeekday = (k) => parseKey(k).getDay() || 7; // 1 = Monday … 7 = Sunday
const daysBetween = (a, b) => Math.round((parseKey(b) - parseKey(a)) / 864e5);
const mins = (t) => {
  const m = /^(\d{1,2})[:.](\d{2})$/.exec(String(t || '').trim());
  return m && +m[1] < 24 && +m[2] < 60 ? +m[1] * 60 + +m[2] : null;
};
const hhmm = (m) => `${pad(Math.floor(m / 60))}:${pad(m % 60)}`;
const nowMins = () => { const d = new Date(); return d.getHours() * 60 + d.getMinutes(); };
const overlaps = (a, b) => mins(a.start) < mins(b.end) && mins(b.start) < mins(a.end);
const byDateTime = (a, b) => (a.date + a.start).localeCompare(b.date + b.start);
const str = (v) => (v == null ? '' : String(v));
const fold = (s) => str(s).normalize('NFD').replace(/\p{M}+/gu, '').toLowerCase().trim();
const newId = (p) => `${p}-${crypto.randomBytes(4).toString('hex')}`;
const clone = (o) => (o == null ? o : JSON.parse(JSON.stringify(o)));
const EMAIL = /^[^\s@]+@[^\s@]+\.[^\s@]+$/;
const plural = (n, one, few, many) => `${n} ${n === 1 ? one : n >= 2 && n <= 4 ? few : many}`;

let lastStamp = 0;
/** Unique, increasing ISO-8601 UTC timestamps (audit entries are identified by them). */
const stamp = () => {
  let t = Date.now();
  if (t <= lastStamp) t = lastStamp + 1;
  lastStamp = t;
  return new Date(t).toISOString();
};

function fail(status, message) {
  const e = new Error(message);
  e.status = status;
  throw e;
}

/** Validators: "9:30" -> "09:30", ISO dates, start < end; they fail with a Czech message. */
const time = (v, what) => (mins(v) == null ? fail(400, `${what} není platný čas (HH:mm).`) : hhmm(mins(v)));
const date = (v, what = 'Datum') => (parseKey(str(v).trim()) ? str(v).trim() : fail(400, `${what} není platné datum (rrrr-mm-dd).`));
function span(body) {
  const start = time(body.start, 'Začátek'), end = time(body.end, 'Konec');
  if (mins(end) <= mins(start)) fail(400, 'Konec musí být později než začátek.');
  return { start, end };
}
/** Day and month without a year: the candidate year nearest to today (as ScheduleParser does). */
function nearestDate(day, month, year, today = todayKey()) {
  const years = year ? [year] : [+today.slice(0, 4) - 1, +today.slice(0, 4), +today.slice(0, 4) + 1];
  const keys = years.map((y) => `${y}-${pad(month)}-${pad(day)}`).filter(parseKey);
  keys.sort((a, b) => Math.abs(daysBetween(today, a)) - Math.abs(daysBetween(today, b)));
  return keys[0] || null;
}
/** ISO date, or "d. m." / "d. m. yyyy" typed by hand (guest lesson date is free text). */
function looseDate(v) {
  const s = str(v).trim();
  if (!s) return todayKey();
  if (parseKey(s)) return s;
  const m = /^(\d{1,2})\.\s*(\d{1,2})\.?\s*(\d{4})?$/.exec(s);
  const k = m && nearestDate(+m[1], +m[2], m[3] ? +m[3] : null);
  if (!k) fail(400, 'Datum zadej jako rrrr-mm-dd nebo d. m. rrrr.');
  return k;
}

// ---------------------------------------------------------------- roles and rights

const PRESETS = {
  admin: { hall: 'all', lessons: 'all', schedule: 'edit', news: 'edit', users: 'manage', stats: 'view' },
  manager: { hall: 'all', lessons: 'view', schedule: 'edit', news: 'edit', users: 'none', stats: 'view' },
  trainer: { hall: 'own', lessons: 'trainer', schedule: 'view', news: 'view', users: 'none', stats: 'none' },
  viewer: { hall: 'view', lessons: 'view', schedule: 'view', news: 'view', users: 'none', stats: 'none' },
};
const OPTIONS = {
  hall: ['view', 'own', 'all'], lessons: ['none', 'view', 'trainer', 'all'], schedule: ['view', 'edit'],
  news: ['view', 'edit'], users: ['none', 'manage'], stats: ['none', 'view'],
};
const perms = (u) => ({ ...PRESETS.viewer, ...(u && u.permissions) });
/** The derived rights of SessionModel.kt, read from the permissions matrix (never from the role). */
const right = (key, test) => (u) => !!u && test(perms(u)[key]);
const can = {
  signedIn: (u) => !!u, manageHall: right('hall', (v) => v === 'all'), addHall: right('hall', (v) => v !== 'view'),
  lessons: right('lessons', (v) => v !== 'none'), editSchedule: right('schedule', (v) => v === 'edit'),
  editNews: right('news', (v) => v === 'edit'), manageUsers: right('users', (v) => v === 'manage'),
  seeStats: right('stats', (v) => v === 'view'),
};
function need(ctx, right, message = 'K tomu nemáš oprávnění.') {
  if (!ctx.user) fail(401, 'Přihlas se prosím.');
  if (!can[right](ctx.user)) fail(403, message);
  return ctx.user;
}

// ---------------------------------------------------------------- state

// bookings: stored hall events and blocks; trainings expand into `recurring-<key>-<date>` occurrences;
// cancellations: cancelled occurrences {id,key,date,by,at}; overrides: occurrence id -> {title,start,end}.
const state = {
  startedAt: new Date().toISOString(), users: [], sessions: {}, hall: { openingHours: [] },
  bookings: [], trainings: [], cancellations: [], overrides: {}, holidays: [], windows: [], lessons: [],
  schedule: { title: '', body: '', published: false, cancelTrainings: false, updatedAt: null, updatedBy: null },
  scheduleRequests: [], announcements: [], partnerRequests: [], push: { registrations: [], outbox: [] }, audit: [], update: null,
};

// ---------------------------------------------------------------- users and sessions

function hashPassword(password, salt = crypto.randomBytes(12).toString('hex')) {
  return { salt, hash: crypto.scryptSync(password, salt, 32, { N: 1024 }).toString('hex') };
}
function checkPassword(u, password) {
  const { hash } = hashPassword(str(password), u.salt);
  return crypto.timingSafeEqual(Buffer.from(hash, 'hex'), Buffer.from(u.hash, 'hex'));
}
const dn = (u) => (u ? u.displayName || u.username : '');
const findUser = (name) => fold(name) && state.users.find((u) => fold(u.username) === fold(name));
const userByIdOrName = (b) => (b.id && state.users.find((u) => u.id === str(b.id))) || findUser(b.username);

function createUser(f) {
  if (!f.username || findUser(f.username)) fail(409, 'Tohle uživatelské jméno už někdo má.');
  const role = f.role || 'viewer';
  const u = {
    id: newId('u'), username: f.username, ...hashPassword(f.password),
    firstName: f.firstName || '', lastName: f.lastName || '',
    displayName: f.displayName || [f.firstName, f.lastName].filter(Boolean).join(' ') || f.username,
    email: f.email || '', phone: f.phone || '', partnerName: '', scheduleName: f.scheduleName || '',
    role, permissions: { ...PRESETS[role] }, clubMember: !!f.clubMember,
    trainerRequest: f.wantsTrainer ? 'pending' : null, trainerRequestedAt: f.wantsTrainer ? stamp() : null,
    createdAt: f.createdAt || stamp(), createdBy: f.createdBy || null, partner: null, linkDismissed: false,
  };
  state.users.push(u);
  return u;
}
function removeUser(u) {
  state.users = state.users.filter((x) => x !== u);
  for (const [t, s] of Object.entries(state.sessions)) if (s.username === u.username) delete state.sessions[t];
  for (const x of state.users) if (x.partner === u.username) x.partner = null;
  state.partnerRequests = state.partnerRequests.filter((r) => r.from !== u.username && r.to !== u.username);
  state.windows = state.windows.filter((w) => w.trainer !== u.username);
  for (const r of state.push.registrations) if (r.username === u.username) r.username = null;
}
const validUsername = (name) => (/^[\p{L}\p{N}._-]{3,32}$/u.test(name) ? name
  : fail(400, 'Uživatelské jméno musí mít 3–32 znaků (písmena, číslice, tečka, podtržítko, pomlčka).'));
const validPassword = (p) => (str(p).length >= 8 ? str(p) : fail(400, 'Heslo musí mít aspoň 8 znaků.'));
function validEmail(e, except) {
  const v = str(e).trim();
  if (v && !EMAIL.test(v)) fail(400, 'E-mail nevypadá správně.');
  if (v && state.users.some((u) => u !== except && fold(u.email) === fold(v))) fail(409, 'Účet s tímhle e-mailem už existuje.');
  return v;
}

function startSession(ctx, u) {
  const token = crypto.randomBytes(24).toString('base64url');
  state.sessions[token] = { username: u.username, createdAt: stamp() };
  ctx.cookies.push(`${COOKIE}=${token}; Path=/; HttpOnly; SameSite=Lax; Max-Age=15552000`);
}
function endSession(ctx) {
  if (ctx.token) delete state.sessions[ctx.token];
  ctx.cookies.push(`${COOKIE}=; Path=/; HttpOnly; SameSite=Lax; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT`);
}
function sessionUser(req) {
  const m = new RegExp(`(?:^|;\\s*)${COOKIE}=([^;]+)`).exec(req.headers.cookie || '');
  const token = m && m[1];
  const s = token && state.sessions[token];
  const user = s && state.users.find((u) => u.username === s.username);
  return user ? { token, user } : { token: null, user: null };
}

const sessionInfo = (u) => (!u ? { authenticated: false } : {
  authenticated: true, username: u.username, displayName: dn(u), role: u.role,
  scheduleName: u.scheduleName || null, permissions: perms(u), trainerRequest: u.trainerRequest || null,
  email: u.email || null, clubMember: !!u.clubMember,
});

// ---------------------------------------------------------------- push

/** No real push service here: a sent push is recorded in state.push.outbox with the tokens it went to. */
function notify(topic, msg, filter = () => true) {
  const tokens = state.push.registrations.filter((r) => r.topics.includes(topic) && filter(r)).map((r) => r.token);
  state.push.outbox.push({ at: stamp(), topic, tokens, ...msg });
  return tokens.length;
}

// ---------------------------------------------------------------- schedule (rozpis) parsing

const DATE_LINE = /^\s*(?:\p{L}+\s+)?(\d{1,2})\.\s*(\d{1,2})\.?(?:\s*(\d{4}))?\s*:?\s*$/iu;
const TIME_LINE = /^\s*(\d{1,2})[:.](\d{2})\s*[-–—]\s*(\d{1,2})[:.](\d{2})\s*(?:[-–—:]\s*)?(.*)$/iu;
const BREAK_WORDS = /oběd|obed|coffee|káva|kafe|pauza|přestávka|prestavka|break|svačina/i;
const GROUP_WORDS = /group|skupin|semin[aá][rř]/i;

/** Same reading of the body as the app's ScheduleParser: days with Lesson/Group/Pause/Note rows. */
function parseSchedule(body, today = todayKey()) {
  const days = [];
  for (const raw of str(body).split(/\r\n|\r|\n/)) {
    const line = raw.trim();
    if (!line) continue;
    const dm = DATE_LINE.exec(raw);
    const key = dm && +dm[2] >= 1 && +dm[2] <= 12 && +dm[1] >= 1 && +dm[1] <= 31
      ? nearestDate(+dm[1], +dm[2], dm[3] ? +dm[3] : null, today) : null;
    if (key) { days.push({ date: key, rows: [] }); continue; }
    if (!days.length) days.push({ date: null, rows: [] });
    const tm = TIME_LINE.exec(raw);
    const n = tm ? tm.slice(1, 5).map(Number) : null;
    if (n && n[0] < 24 && n[1] < 60 && n[2] < 24 && n[3] < 60) {
      const text = tm[5].trim();
      const kind = BREAK_WORDS.test(text) ? 'pause' : GROUP_WORDS.test(text) ? 'group' : 'lesson';
      days[days.length - 1].rows.push({ kind, start: hhmm(n[0] * 60 + n[1]), end: hhmm(n[2] * 60 + n[3]), text });
    } else {
      days[days.length - 1].rows.push({ kind: 'note', start: null, end: null, text: line });
    }
  }
  return days.filter((d) => d.rows.length || d.date);
}
const scheduleDays = () => parseSchedule(state.schedule.body).filter((d) => d.date);
function daySpan(day) {
  const timed = day.rows.filter((r) => r.start);
  if (!timed.length) return null;
  return {
    start: hhmm(Math.min(...timed.map((r) => mins(r.start)))),
    end: hhmm(Math.max(...timed.map((r) => Math.max(mins(r.end), mins(r.start) + 1)))),
  };
}
/** Whole-word match ignoring case and accents, as ScheduleParser.belongsTo. */
function belongsTo(text, name) {
  const n = fold(name);
  if (!n) return false;
  const esc = n.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
  return new RegExp(`(^|[^\\p{L}])${esc}($|[^\\p{L}])`, 'u').test(fold(text));
}
/** Published schedule shown in the hall calendar, one read-only booking per day. */
function scheduleBookings() {
  if (!state.schedule.published) return [];
  return scheduleDays().map((d) => ({ d, s: daySpan(d) })).filter((x) => x.s).map(({ d, s }) => ({
    id: `rozpis-${d.date}`, title: state.schedule.title || 'Externí trenér', organizer: 'Rozpis', date: d.date,
    start: s.start, end: s.end, status: 'confirmed', bookingKind: 'individual-lesson', cleanupRequired: false,
  }));
}

// ---------------------------------------------------------------- recurring trainings

const holidayOn = (d) => state.holidays.find((h) => h.start <= d && d <= h.end);
const pausedOn = (t, d) => t.pausedFrom && d >= t.pausedFrom && (!t.pausedUntil || d <= t.pausedUntil);

/** Why an occurrence does not take place: explicit cancel, a hall block ("obsazeno"), or the schedule. */
function cancelReason(id, d, slot) {
  const c = state.cancellations.find((x) => x.id === id);
  if (c) return { reason: 'cancelled', by: c.by };
  const block = state.bookings.find((b) => b.date === d && b.status === 'maintenance' && overlaps(b, slot));
  if (block) return { reason: 'block', title: block.title };
  if (state.schedule.published && state.schedule.cancelTrainings) {
    const day = scheduleDays().find((x) => x.date === d);
    const s = day && daySpan(day);
    if (s && overlaps(s, slot)) return { reason: 'schedule', title: state.schedule.title };
  }
  return null;
}

/**
 * Occurrences of one training between from and to (inclusive), week by week. Holidays and pauses
 * drop a week; cancelled occurrences are returned with `cancelled`. A course (lessonCount) counts
 * only held lessons, so a cancelled one is made up at the end.
 */
function expand(t, from, to) {
  const out = [];
  let d = t.lessonCount ? t.validFrom : t.validFrom && t.validFrom > from ? t.validFrom : from;
  while (isoWeekday(d) !== t.weekday) d = addDays(d, 1);
  const anchor = t.validFrom || '2024-01-01';
  let held = 0;
  for (; d <= to; d = addDays(d, 7)) {
    if (t.validUntil && d > t.validUntil) break;
    if (t.lessonCount && held >= t.lessonCount) break;
    if (holidayOn(d) || pausedOn(t, d)) continue;
    const id = `recurring-${t.key}-${d}`;
    const ov = state.overrides[id] || {};
    const odd = Math.floor(daysBetween(anchor, d) / 7) % 2 !== 0;
    const slot = { start: ov.start || t.start, end: ov.end || t.end };
    const cancelled = cancelReason(id, d, slot);
    if (!cancelled) held++;
    if (d < from) continue;
    out.push({
      id, key: t.key, date: d, ...slot, cancelled, trainer: t.trainer || null,
      title: ov.title || (t.alternateTitle && odd ? t.alternateTitle : t.title),
    });
  }
  return out;
}
const range = () => ({ from: addDays(todayKey(), -56), to: addDays(todayKey(), 182) });
function occurrences(from = range().from, to = range().to) {
  return state.trainings.flatMap((t) => expand(t, from, to)).sort(byDateTime);
}
function findOccurrence(id) {
  const m = /^recurring-(.+)-(\d{4}-\d{2}-\d{2})$/.exec(id);
  const t = m && state.trainings.find((x) => x.key === m[1]);
  return t ? expand(t, m[2], m[2]).find((o) => o.id === id) : undefined;
}
const occBooking = (o) => ({
  id: o.id, title: o.title, organizer: o.trainer || 'Klub', date: o.date, start: o.start, end: o.end,
  status: 'confirmed', bookingKind: 'hall', trainer: o.trainer || undefined,
});

function trainingStatus(t) {
  const today = todayKey();
  let lastDate = t.validUntil || null, heldLessons, remainingLessons;
  if (t.lessonCount) {
    const all = expand(t, t.validFrom, addDays(t.validFrom, 7 * (t.lessonCount + 60))).filter((o) => !o.cancelled);
    heldLessons = all.filter((o) => o.date < today).length;
    remainingLessons = t.lessonCount - heldLessons;
    lastDate = all.length ? all[all.length - 1].date : null;
  }
  const state_ = t.validFrom && t.validFrom > today ? 'upcoming'
    : lastDate && lastDate < today ? 'finished'
      : pausedOn(t, today) ? 'paused' : 'active';
  return { state: state_, heldLessons, remainingLessons, lastDate };
}

// ---------------------------------------------------------------- hall

function hallBookings() {
  const { from, to } = range();
  return [
    ...state.bookings,
    ...occurrences(from, to).filter((o) => !o.cancelled).map(occBooking),
    ...scheduleBookings(),
  ].sort(byDateTime);
}
const kindLabel = (b) => (b.id.startsWith('recurring-') ? 'trénink' : b.status === 'maintenance' ? 'blokace'
  : b.id.startsWith('rozpis-') ? 'rozpis' : 'akce');

/** First hall booking on that day overlapping [start,end), ignoring one id; trainings optional. */
function clash(d, slot, { ignoreId, withTrainings = true } = {}) {
  return hallBookings().find((b) => b.date === d && b.id !== ignoreId && overlaps(b, slot)
    && (withTrainings || !b.id.startsWith('recurring-')));
}
function refuseClash(d, slot, opts) {
  const c = clash(d, slot, opts);
  if (c) fail(409, `V tu dobu už je v sále ${kindLabel(c)} „${c.title}“ (${c.start}–${c.end}).`);
}
function checkOpen(d, slot) {
  const h = state.hall.openingHours.find((x) => x.day === parseKey(d).getDay());
  if (!h) fail(400, 'V ten den je sál zavřený.');
  if (mins(slot.start) < mins(h.start) || mins(slot.end) > mins(h.end)) fail(400, `Sál je v ten den otevřený ${h.start}–${h.end}.`);
}
/** Newest first; `before` keeps what undo needs (the deleted booking, or the old occurrence override). */
function audit(u, action, item, before, extra = {}) {
  state.audit.unshift({
    timestamp: stamp(), action, actor: dn(u), actorUsername: u ? u.username : null, bookingId: item.id,
    details: { title: item.title, date: item.date, start: item.start, end: item.end, ...extra },
    before: clone(before) ?? null, undone: false,
  });
}

/** Resolves a booking id the signed-in user may change, as SessionModel.canEdit defines it. */
function editable(ctx, id) {
  const u = need(ctx, 'addHall', 'Do kalendáře sálu nemůžeš nic přidávat ani měnit.');
  if (id.startsWith('rozpis-')) fail(409, 'Tohle je rozpis externího trenéra, uprav ho v Rozpisu.');
  if (id.startsWith('recurring-')) {
    const occ = findOccurrence(id);
    if (!occ) fail(404, 'Trénink nenalezen.');
    if (!can.manageHall(u)) fail(403, 'Tréninky může měnit jen správce sálu.');
    return { occ };
  }
  const b = state.bookings.find((x) => x.id === id);
  if (!b) fail(404, 'Akce nenalezena.');
  const own = b.createdBy && fold(b.createdBy) === fold(u.username);
  if (!can.manageHall(u) && !own) fail(403, 'Upravovat můžeš jen akce, které jsi přidal/a.');
  return { b };
}

// ---------------------------------------------------------------- lessons

const trainers = () => state.users.filter((u) => u.role === 'trainer' || perms(u).lessons === 'trainer');
const trainerOf = (slug) => trainers().find((x) => fold(x.username) === fold(slug)) || fail(404, 'Trenér nenalezen.');
const manages = (u, t) => !!u && (perms(u).lessons === 'all'
  || (perms(u).lessons === 'trainer' && u.username === t.username));
const active = (l) => l.status === 'pending' || l.status === 'confirmed';
const windowOn = (w, d) => (w.date ? w.date === d
  : w.weekday === isoWeekday(d) && (!w.validFrom || d >= w.validFrom) && (!w.validUntil || d <= w.validUntil));
const lessonOut = (l) => ({
  id: l.id, date: l.date, start: l.start, end: l.end, requester: l.requester, status: l.status,
  note: l.note || null, partner: l.partner || null, guest: l.guest || null, phone: l.phone || null,
});

/** Free slots for the next four weeks: windows cut into lessons, minus booked ones and the past. */
function freeSlots(t, days = 28) {
  const today = todayKey(), now = nowMins(), out = [], seen = new Set();
  const booked = state.lessons.filter((l) => l.trainer === t.username && active(l));
  for (let i = 0; i < days; i++) {
    const d = addDays(today, i);
    for (const w of state.windows.filter((x) => x.trainer === t.username && windowOn(x, d))) {
      for (let s = mins(w.start); s + w.lessonMinutes <= mins(w.end); s += w.lessonMinutes) {
        const slot = { date: d, start: hhmm(s), end: hhmm(s + w.lessonMinutes), state: 'free' };
        if ((d === today && s <= now) || seen.has(d + slot.start)) continue;
        if (booked.some((l) => l.date === d && overlaps(l, slot))) continue;
        seen.add(d + slot.start);
        out.push(slot);
      }
    }
  }
  return out.sort(byDateTime);
}
function calendar(u, t) {
  const canManage = manages(u, t);
  const partner = u && u.partner ? findUser(u.partner) : null;
  const mineOf = new Set([u && u.username, partner && partner.username].filter(Boolean));
  const lessons = state.lessons.filter((l) => l.trainer === t.username).sort(byDateTime);
  return {
    trainer: t.username, trainerName: dn(t), canManage, isOwnCalendar: !!u && u.username === t.username,
    viewerPartner: partner ? dn(partner) : (u && u.partnerName) || null,
    mine: lessons.filter((l) => mineOf.has(l.requesterUsername)).map(lessonOut),
    slots: freeSlots(t),
    requests: canManage ? lessons.filter((l) => l.status === 'pending').map(lessonOut) : [],
    lessons: canManage ? lessons.filter((l) => l.status !== 'pending').map(lessonOut) : [],
    windows: canManage ? state.windows.filter((w) => w.trainer === t.username).map((w) => ({
      id: w.id, start: w.start, end: w.end, lessonMinutes: w.lessonMinutes, weekday: w.weekday ?? undefined,
      date: w.date ?? undefined, validFrom: w.validFrom ?? undefined, validUntil: w.validUntil ?? undefined,
    })) : [],
  };
}
function lessonClash(t, d, slot, ignoreId) {
  const c = state.lessons.find((l) => l.trainer === t.username && l.id !== ignoreId && active(l)
    && l.date === d && overlaps(l, slot));
  if (c) fail(409, `V tu dobu už má trenér lekci ${c.start}–${c.end} (${c.guest || c.requester}).`);
}
function guestLesson(ctx, t) {
  const u = need(ctx, 'signedIn');
  if (!manages(u, t)) fail(403, 'Lekci za hosta zapisuje jen trenér.');
  const b = ctx.body, d = looseDate(b.date), slot = span(b), guest = str(b.guest).trim();
  if (!guest) fail(400, 'Vyplň jméno hosta.');
  lessonClash(t, d, slot);
  const l = {
    id: newId('l'), trainer: t.username, date: d, ...slot, requester: dn(u), requesterUsername: null,
    status: 'confirmed', guest, partner: str(b.partner).trim() || null, phone: str(b.phone).trim() || null,
    note: str(b.note).trim() || null, createdAt: stamp(), createdBy: u.username,
  };
  state.lessons.push(l);
  ctx.status = 201;
  return { message: 'Lekce je zapsaná.', lesson: lessonOut(l) };
}
function deleteWindow(ctx, slug, id) {
  need(ctx, 'signedIn');
  const w = state.windows.find((x) => x.id === str(id) && (!slug || fold(x.trainer) === fold(slug)));
  if (!w) fail(404, 'Čas výuky nenalezen.');
  if (!manages(ctx.user, trainerOf(w.trainer))) fail(403, 'Časy výuky mění jen trenér.');
  state.windows = state.windows.filter((x) => x !== w);
  return { message: 'Čas výuky je smazaný. Objednané a potvrzené lekce zůstávají.' };
}

// ---------------------------------------------------------------- partners

const person = (u) => ({ id: u.id, name: dn(u), username: u.username });
function partnerships(u, message) {
  const p = u.partner && findUser(u.partner);
  const people = (list) => list.map(findUser).filter(Boolean).map(person);
  return {
    partner: p ? person(p) : null,
    incoming: people(state.partnerRequests.filter((r) => r.to === u.username).map((r) => r.from)),
    outgoing: people(state.partnerRequests.filter((r) => r.from === u.username).map((r) => r.to)),
    ...(message ? { message } : {}),
  };
}
/** Pairs two people, unpairing their previous partners and dropping their open requests. */
function pair(a, b) {
  for (const x of [a, b]) for (const old of state.users) if (old.partner === x.username) old.partner = null;
  [a.partner, b.partner] = [b.username, a.username];
  const names = [a.username, b.username];
  state.partnerRequests = state.partnerRequests.filter((r) => !names.includes(r.from) && !names.includes(r.to));
}

// ---------------------------------------------------------------- info

function linkSuggestion(u) {
  if (!u || u.scheduleName || u.linkDismissed || !state.schedule.published) return null;
  const rows = scheduleDays().flatMap((d) => d.rows.filter((r) => r.kind === 'lesson'));
  const last = str(u.displayName).trim().split(/\s+/).pop();
  return [dn(u), u.lastName, last].filter((c) => str(c).trim().length >= 3)
    .find((c) => rows.some((r) => belongsTo(r.text, c))) || null;
}
function mineKeys(names) {
  return scheduleDays().flatMap((d) => d.rows
    .filter((r) => r.kind === 'lesson' && names.some((n) => belongsTo(r.text, n)))
    .map((r) => `${d.date}|${r.start}`));
}
function infoOverview(u) {
  const today = todayKey();
  const all = hallBookings();
  const occToday = occurrences(today, today);
  const todayItems = [
    ...all.filter((b) => b.date === today && !b.id.startsWith('recurring-'))
      .map((b) => ({ title: b.title, kind: 'block', start: b.start, end: b.end })),
    ...occToday.filter((o) => o.cancelled).map((o) => ({ title: o.title, kind: 'cancelled', start: o.start, end: o.end })),
  ].sort((a, b) => a.start.localeCompare(b.start));
  const upcoming = [];
  for (const b of all.filter((x) => x.date > today && x.date <= addDays(today, 60)
    && ['seminar', 'soustredeni'].includes(x.eventType))) {
    const prev = upcoming[upcoming.length - 1];
    if (prev && prev.title === b.title && prev.eventType === b.eventType && addDays(prev.to, 1) >= b.date) prev.to = b.date;
    else upcoming.push({ title: b.title, eventType: b.eventType, from: b.date, to: b.date });
  }
  const dates = state.schedule.published ? scheduleDays().map((d) => d.date).sort() : [];
  const to = dates[dates.length - 1] || null;
  return {
    canEdit: can.editNews(u),
    schedule: to && to >= today ? { title: state.schedule.title, from: dates[0], to } : null,
    today: todayItems,
    upcoming,
    announcements: state.announcements
      .filter((a) => a.audience !== 'members' || u)
      .sort((a, b) => (b.pinned - a.pinned) || b.createdAt.localeCompare(a.createdAt))
      .map(({ id, title, body, kind, audience, pinned, createdAt }) => ({ id, title, body, kind, audience, pinned, createdAt })),
  };
}
const KINDS = ['info', 'schedule', 'lessons', 'hall', 'camp'];
const AUDIENCES = ['all', 'members'];

// ---------------------------------------------------------------- update manifest and APK

function crc32(buf) {
  let c = ~0;
  for (const byte of buf) {
    c ^= byte;
    for (let k = 0; k < 8; k++) c = (c >>> 1) ^ (0xedb88320 & -(c & 1));
  }
  return ~c >>> 0;
}
/** A small valid ZIP (one stored file), standing in for the APK. */
function makeApk(versionCode) {
  const name = Buffer.from('stub.txt');
  const data = Buffer.from(`Stand-in APK for cz.brivanex.sal ${versionCode}, made ${new Date().toISOString()}\n`
    + crypto.randomBytes(16).toString('hex') + '\n');
  const crc = crc32(data);
  const local = Buffer.alloc(30);
  local.writeUInt32LE(0x04034b50, 0); local.writeUInt16LE(10, 4); local.writeUInt32LE(crc, 14);
  local.writeUInt32LE(data.length, 18); local.writeUInt32LE(data.length, 22); local.writeUInt16LE(name.length, 26);
  const central = Buffer.alloc(46);
  central.writeUInt32LE(0x02014b50, 0); central.writeUInt16LE(20, 4); central.writeUInt16LE(10, 6);
  central.writeUInt32LE(crc, 16); central.writeUInt32LE(data.length, 20); central.writeUInt32LE(data.length, 24);
  central.writeUInt16LE(name.length, 28);
  const cdOffset = local.length + name.length + data.length;
  const end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0); end.writeUInt16LE(1, 8); end.writeUInt16LE(1, 10);
  end.writeUInt32LE(central.length + name.length, 12); end.writeUInt32LE(cdOffset, 16);
  return Buffer.concat([local, name, data, central, name, end]);
}
const apk = makeApk(UPDATE_VERSION_CODE);
const ports = { http: null, https: null };
state.update = {
  versionCode: UPDATE_VERSION_CODE, versionName: `1.0.${UPDATE_VERSION_CODE}`,
  file: `/updates/sal-${UPDATE_VERSION_CODE}.apk`, size: apk.length,
  sha256: crypto.createHash('sha256').update(apk).digest('hex'),
};
const manifest = () => ({
  versionCode: state.update.versionCode, versionName: state.update.versionName, sha256: state.update.sha256,
  size: state.update.size,
  // The app only accepts https; without TLS_PFX there is no https server, so the url is plain http.
  url: ports.https ? `https://localhost:${ports.https}${state.update.file}` : `http://${HOST}:${ports.http}${state.update.file}`,
});

// ---------------------------------------------------------------- router

const routes = [];
function route(method, pattern, handler) {
  const keys = [];
  const re = new RegExp(`^${pattern.replace(/:(\w+)/g, (_, k) => (keys.push(k), '([^/]*)'))}/?$`);
  routes.push({ method, re, keys, handler });
}

// ---- session and account

route('GET', '/api/auth/session', (ctx) => sessionInfo(ctx.user));
route('POST', '/api/auth/login', (ctx) => {
  const name = str(ctx.body.username).trim();
  if (!name || !ctx.body.password) fail(400, 'Vyplň jméno i heslo.');
  const u = findUser(name) || state.users.find((x) => x.email && fold(x.email) === fold(name));
  if (!u || !checkPassword(u, ctx.body.password)) fail(401, 'Špatné jméno nebo heslo.');
  startSession(ctx, u);
  return { message: `Vítej, ${dn(u)}!` };
});
route('POST', '/api/auth/logout', (ctx) => {
  endSession(ctx);
  return { message: 'Odhlášeno.' };
});
route('POST', '/api/auth/register', (ctx) => {
  const b = ctx.body;
  const username = validUsername(str(b.username).trim());
  if (findUser(username)) fail(409, 'Tohle uživatelské jméno už někdo má.');
  const password = validPassword(b.password);
  const email = validEmail(b.email);
  const u = createUser({
    username, password, email, firstName: str(b.firstName).trim(), lastName: str(b.lastName).trim(),
    wantsTrainer: b.wantsTrainer === true, createdBy: 'registrace',
  });
  startSession(ctx, u);
  ctx.status = 201;
  return { message: u.trainerRequest ? 'Účet je hotový. Žádost o trenérský účet čeká na schválení.' : 'Účet je hotový.' };
});

function deleteAccount(ctx) {
  const u = need(ctx, 'signedIn');
  if (!ctx.body.password || !checkPassword(u, ctx.body.password)) fail(403, 'Heslo nesedí.');
  if (u.role === 'admin' && state.users.filter((x) => x.role === 'admin').length === 1) {
    fail(409, 'Jsi jediný hlavní správce, účet nejde smazat.');
  }
  removeUser(u);
  endSession(ctx);
  return { message: 'Účet je smazaný.' };
}
route('DELETE', '/api/account', deleteAccount);
route('POST', '/api/account/delete', deleteAccount);

const PROFILE_KEYS = ['firstName', 'lastName', 'displayName', 'email', 'partnerName', 'phone', 'scheduleName'];
const profile = (u) => Object.fromEntries([['username', u.username], ...PROFILE_KEYS.map((k) => [k, u[k] || ''])]);

route('GET', '/api/account/profile', (ctx) => ({ profile: profile(need(ctx, 'signedIn')) }));
route('PUT', '/api/account/profile', (ctx) => {
  const u = need(ctx, 'signedIn');
  const b = ctx.body;
  const given = PROFILE_KEYS.filter((k) => k in b);
  if (!given.length) fail(400, 'Není co uložit.');
  const next = {};
  for (const k of given) {
    if (b[k] != null && typeof b[k] !== 'string') fail(400, `Pole ${k} musí být text.`);
    next[k] = str(b[k]).trim();
  }
  if ('email' in next) next.email = validEmail(next.email, u);
  Object.assign(u, next);
  if ((!('displayName' in next) && ('firstName' in next || 'lastName' in next)) || ('displayName' in next && !next.displayName)) {
    u.displayName = [u.firstName, u.lastName].filter(Boolean).join(' ') || u.username;
  }
  return { message: 'Profil je uložený.', profile: profile(u) };
});
route('POST', '/api/account/password', (ctx) => {
  const u = need(ctx, 'signedIn');
  if (!checkPassword(u, ctx.body.currentPassword)) fail(403, 'Současné heslo nesedí.');
  Object.assign(u, hashPassword(validPassword(ctx.body.newPassword)));
  for (const [t, s] of Object.entries(state.sessions)) if (s.username === u.username && t !== ctx.token) delete state.sessions[t];
  return { message: 'Heslo je změněné.' };
});
route('POST', '/api/account/schedule-link', (ctx) => {
  const u = need(ctx, 'signedIn');
  if (ctx.body.confirm === true) {
    const s = linkSuggestion(u);
    if (!s) fail(409, 'V rozpisu teď není nic k propojení.');
    u.scheduleName = s;
    return { message: `Propojeno, v rozpisu jsi „${s}“.` };
  }
  u.linkDismissed = true;
  return { message: 'Dobře, už to nebudeme nabízet.' };
});

// ---- partners

route('GET', '/api/account/partners', (ctx) => partnerships(need(ctx, 'signedIn')));
route('GET', '/api/account/partners/search', (ctx) => {
  const u = need(ctx, 'signedIn');
  const q = fold(ctx.query.get('q') || ctx.query.get('query'));
  if (q.length < 2) return { people: [] };
  return {
    people: state.users.filter((x) => x !== u && (fold(dn(x)).includes(q) || fold(x.username).includes(q)
      || fold(`${x.firstName} ${x.lastName}`).includes(q))).slice(0, 20).map(person),
  };
});
route('POST', '/api/account/partners', (ctx) => {
  const u = need(ctx, 'signedIn');
  const other = userByIdOrName(ctx.body);
  if (!other) fail(404, 'Takového člověka nenacházím.');
  if (other === u) fail(400, 'Sám sebe za partnera mít nemůžeš.');
  if (u.partner === other.username) fail(409, `Už jste pár: ${dn(other)}.`);
  if (state.partnerRequests.some((r) => r.from === other.username && r.to === u.username)) {
    pair(u, other);
    return partnerships(u, `Teď jste pár: ${dn(other)}.`);
  }
  if (state.partnerRequests.some((r) => r.from === u.username && r.to === other.username)) {
    return partnerships(u, 'Žádost už je odeslaná.');
  }
  state.partnerRequests.push({ from: u.username, to: other.username, at: stamp() });
  ctx.status = 201;
  return partnerships(u, `Žádost je odeslaná: ${dn(other)}.`);
});
route('DELETE', '/api/account/partners', (ctx) => {
  const u = need(ctx, 'signedIn');
  const other = userByIdOrName(ctx.body);
  if (!other) fail(404, 'Takového člověka nenacházím.');
  const before = state.partnerRequests.length;
  state.partnerRequests = state.partnerRequests.filter((r) => !((r.from === u.username && r.to === other.username)
    || (r.from === other.username && r.to === u.username)));
  if (u.partner === other.username) {
    u.partner = null;
    if (other.partner === u.username) other.partner = null;
    return partnerships(u, 'Pár je zrušený.');
  }
  if (before === state.partnerRequests.length) fail(404, 'Žádná taková žádost není.');
  return partnerships(u, 'Žádost je zrušená.');
});

// ---- push

route('POST', '/api/push/native', (ctx) => {
  const b = ctx.body;
  const token = str(b.token).trim();
  if (!token) fail(400, 'Chybí token zařízení.');
  const list = (v) => (Array.isArray(v) ? v.filter((x) => typeof x === 'string') : []);
  let reg = state.push.registrations.find((r) => r.token === token);
  if (!reg) state.push.registrations.push(reg = { token, createdAt: stamp() });
  Object.assign(reg, {
    platform: str(b.platform) || 'android', topics: list(b.topics), known: list(b.known),
    username: ctx.user ? ctx.user.username : null, updatedAt: stamp(),
  });
  if (b.test === true) {
    state.push.outbox.push({ at: stamp(), topic: 'test', tokens: [token], title: 'Zkušební upozornění', body: 'Upozornění fungují.', url: '/profil', tag: 'test' });
    return { message: 'Zkušební upozornění je na cestě.' };
  }
  return { message: reg.topics.length ? 'Upozornění jsou nastavená.' : 'Upozornění jsou vypnutá.' };
});

// ---- hall

route('GET', '/api/availability', () => ({
  bookings: hallBookings(),
  hall: { openingHours: state.hall.openingHours },
  recurringCancellations: occurrences().filter((o) => o.cancelled).map((o) => ({
    id: o.id, date: o.date, start: o.start, end: o.end, title: o.title, reason: o.cancelled.reason,
  })),
}));

route('POST', '/api/booking-request', (ctx) => {
  const u = need(ctx, 'addHall', 'Do kalendáře sálu nemůžeš nic přidávat.');
  const b = ctx.body;
  const title = str(b.name ?? b.title).trim();
  if (!title) fail(400, 'Vyplň název akce.');
  const d = date(b.date);
  if (d < todayKey()) fail(400, 'Akci nejde přidat do minulosti.');
  const slot = span(b);
  const eventType = b.eventType == null || b.eventType === '' ? null : str(b.eventType);
  if (eventType && !['seminar', 'soustredeni', 'obsazeno'].includes(eventType)) fail(400, 'Neznámý druh akce.');
  const block = eventType === 'obsazeno';
  checkOpen(d, slot);
  refuseClash(d, slot, { withTrainings: !block });
  const booking = {
    id: newId('b'), title, organizer: dn(u), date: d, ...slot, status: block ? 'maintenance' : 'confirmed',
    eventType, bookingKind: b.bookingKind === 'individual-lesson' ? 'individual-lesson' : 'hall',
    note: str(b.note).trim() || null, trainer: u.role === 'trainer' ? dn(u) : null,
    cleanupRequired: b.cleanupRequired === true, cleanedAt: null, createdBy: u.username, createdAt: stamp(),
  };
  state.bookings.push(booking);
  audit(u, 'booking.create', booking, null);
  ctx.status = 201;
  if (block) {
    const gone = occurrences(d, d).filter((o) => o.cancelled && o.cancelled.reason === 'block' && overlaps(o, slot));
    if (gone.length) {
      notify('hall', { title: 'Zrušený trénink', body: `${gone.map((o) => o.title).join(', ')} ${d} odpadá: ${title}.`, url: '/', tag: `block-${booking.id}` });
      return { message: `Sál je zablokovaný. Odpadá ${plural(gone.length, 'trénink', 'tréninky', 'tréninků')}.`, id: booking.id };
    }
    return { message: 'Sál je zablokovaný.', id: booking.id };
  }
  return { message: 'Akce je přidaná.', id: booking.id };
});
route('DELETE', '/api/bookings/:id', (ctx) => {
  const u = ctx.user;
  const { occ, b } = editable(ctx, ctx.params.id);
  if (occ) {
    if (occ.cancelled) fail(409, 'Trénink už je zrušený.');
    state.cancellations.push({ id: occ.id, key: occ.key, date: occ.date, by: u.username, at: stamp() });
    audit(u, 'booking.delete', occ, null);
    notify('hall', { title: 'Zrušený trénink', body: `${occ.title} ${occ.date} ${occ.start} odpadá.`, url: '/', tag: occ.id });
    return { message: 'Trénink je zrušený.' };
  }
  state.bookings = state.bookings.filter((x) => x !== b);
  audit(u, 'booking.delete', b, b);
  return { message: 'Akce je smazaná.' };
});
route('PUT', '/api/bookings/:id/title', (ctx) => {
  const { occ, b } = editable(ctx, ctx.params.id);
  const title = str(ctx.body.title).trim();
  if (!title) fail(400, 'Název nesmí být prázdný.');
  const item = occ || b;
  if (item.title === title) return { message: 'Beze změny.' };
  if (occ) {
    const before = state.overrides[occ.id];
    state.overrides[occ.id] = { ...before, title };
    audit(ctx.user, 'booking.rename', { ...occ, title }, before, { oldTitle: occ.title });
  } else {
    const before = { ...b };
    b.title = title;
    audit(ctx.user, 'booking.rename', b, before, { oldTitle: before.title });
  }
  return { message: 'Změny jsou uložené.' };
});
route('PUT', '/api/bookings/:id/time', (ctx) => {
  const { occ, b } = editable(ctx, ctx.params.id);
  const item = occ || b;
  const slot = span({ start: ctx.body.start ?? item.start, end: ctx.body.end ?? item.end });
  if (slot.start === item.start && slot.end === item.end) return { message: 'Beze změny.' };
  checkOpen(item.date, slot);
  refuseClash(item.date, slot, { ignoreId: item.id, withTrainings: !(b && b.status === 'maintenance') });
  if (occ) {
    const before = state.overrides[occ.id];
    state.overrides[occ.id] = { ...before, ...slot };
    audit(ctx.user, 'booking.update', { ...occ, ...slot }, before, { oldStart: occ.start, oldEnd: occ.end });
  } else {
    const before = { ...b };
    Object.assign(b, slot);
    audit(ctx.user, 'booking.update', b, before, { oldStart: before.start, oldEnd: before.end });
  }
  return { message: 'Změny jsou uložené.' };
});
route('POST', '/api/bookings/:id/clean', (ctx) => {
  const u = need(ctx, 'signedIn');
  const b = state.bookings.find((x) => x.id === ctx.params.id);
  if (!b) fail(404, 'Akce nenalezena.');
  if (!b.cleanupRequired) fail(409, 'Tahle akce úklid nepotřebuje.');
  if (b.cleanedAt) return { message: 'Už je uklizeno.' };
  if (b.date > todayKey() || (b.date === todayKey() && mins(b.end) > nowMins())) fail(409, 'Akce ještě neskončila.');
  b.cleanedAt = stamp();
  b.cleanedBy = u.username;
  audit(u, 'booking.clean', b, null);
  return { message: 'Díky! Sál je označen jako uklizený.' };
});
route('POST', '/api/bookings/:id/reinstate', (ctx) => {
  const u = need(ctx, 'manageHall', 'Tréninky vrací jen správce sálu.');
  const occ = findOccurrence(ctx.params.id);
  if (!occ) fail(404, 'Zrušený trénink nenalezen.');
  if (!occ.cancelled) fail(409, 'Tenhle trénink zrušený není.');
  if (occ.cancelled.reason === 'block') fail(409, `Trénink odpadá kvůli blokaci „${occ.cancelled.title}“, nejdřív ji zruš nebo posuň.`);
  if (occ.cancelled.reason === 'schedule') fail(409, 'Trénink odpadá kvůli rozpisu externího trenéra; změň to v Rozpisu.');
  state.cancellations = state.cancellations.filter((c) => c.id !== occ.id);
  audit(u, 'booking.create', occ, null, { reinstated: true });
  return { message: 'Trénink je zpět v kalendáři.' };
});

// ---- lessons

route('GET', '/api/lessons', (ctx) => {
  need(ctx, 'lessons', 'Lekce ti nejsou přístupné.');
  return { trainers: trainers().map((t) => ({ name: dn(t), trainer: t.username })) };
});
route('GET', '/api/lessons/:trainer', (ctx) => {
  need(ctx, 'lessons', 'Lekce ti nejsou přístupné.');
  return calendar(ctx.user, trainerOf(ctx.params.trainer));
});
route('POST', '/api/lessons/:trainer', (ctx) => {
  const t = trainerOf(ctx.params.trainer);
  if ('guest' in ctx.body) return guestLesson(ctx, t);
  const u = need(ctx, 'lessons', 'Lekce ti nejsou přístupné.');
  if (u.username === t.username) fail(400, 'Sám u sebe si lekci objednat nemůžeš.');
  const d = date(ctx.body.date);
  const slot = span(ctx.body);
  if (!freeSlots(t).some((s) => s.date === d && s.start === slot.start && s.end === slot.end)) {
    lessonClash(t, d, slot);
    fail(409, 'V tuhle dobu trenér lekce nenabízí.');
  }
  const l = {
    id: newId('l'), trainer: t.username, date: d, ...slot, requester: dn(u), requesterUsername: u.username,
    status: 'pending', partner: str(ctx.body.partner).trim() || null, note: str(ctx.body.note).trim() || null,
    guest: null, phone: u.phone || null, createdAt: stamp(), createdBy: u.username,
  };
  state.lessons.push(l);
  ctx.status = 201;
  return { message: 'Žádost je odeslaná. Lekce platí, až ji trenér potvrdí.', lesson: lessonOut(l) };
});
route('POST', '/api/lessons/:trainer/guest', (ctx) => guestLesson(ctx, trainerOf(ctx.params.trainer)));
route('PATCH', '/api/lessons/:trainer/:lessonId', (ctx) => {
  const u = need(ctx, 'signedIn');
  const t = trainerOf(ctx.params.trainer);
  const l = state.lessons.find((x) => x.id === ctx.params.lessonId && x.trainer === t.username);
  if (!l) fail(404, 'Lekce nenalezena.');
  const action = str(ctx.body.action);
  if (action === 'confirm' || action === 'decline' || action === 'reject') {
    if (!manages(u, t)) fail(403, 'Žádosti vyřizuje jen trenér.');
    if (l.status !== 'pending') fail(409, 'Tahle žádost už je vyřízená.');
    if (action === 'confirm') {
      lessonClash(t, l.date, l, l.id);
      l.status = 'confirmed';
      return { message: 'Lekce je potvrzená.' };
    }
    l.status = 'declined';
    return { message: 'Žádost je odmítnutá.' };
  }
  if (action === 'cancel') {
    if (!manages(u, t) && l.requesterUsername !== u.username) fail(403, 'Zrušit můžeš jen svou lekci.');
    if (!active(l)) fail(409, 'Tahle lekce už neplatí.');
    l.status = 'cancelled';
    l.cancelledBy = u.username;
    return { message: 'Lekce je zrušená.' };
  }
  fail(400, 'Neznámá akce.');
});
route('POST', '/api/lessons/:trainer/windows', (ctx) => {
  const t = trainerOf(ctx.params.trainer);
  if (!manages(need(ctx, 'signedIn'), t)) fail(403, 'Časy výuky mění jen trenér.');
  const b = ctx.body;
  const slot = span(b);
  const lessonMinutes = b.lessonMinutes == null ? 45 : +b.lessonMinutes;
  if (![30, 45, 60, 90].includes(lessonMinutes)) fail(400, 'Délka lekce musí být 30, 45, 60 nebo 90 minut.');
  if (mins(slot.end) - mins(slot.start) < lessonMinutes) fail(400, 'Do tohohle času se nevejde ani jedna lekce.');
  const w = { id: newId('w'), trainer: t.username, ...slot, lessonMinutes, weekday: null, date: null, validFrom: null, validUntil: null, createdAt: stamp() };
  if (b.date) {
    w.date = date(b.date);
    if (w.date < todayKey()) fail(400, 'Čas výuky nejde přidat do minulosti.');
  } else {
    w.weekday = +b.weekday;
    if (!Number.isInteger(w.weekday) || w.weekday < 1 || w.weekday > 7) fail(400, 'Den v týdnu musí být 1 (pondělí) až 7 (neděle).');
    w.validFrom = b.validFrom ? date(b.validFrom, 'Platnost od') : todayKey();
    w.validUntil = b.validUntil ? date(b.validUntil, 'Platnost do') : null;
    if (w.validUntil && w.validUntil < w.validFrom) fail(400, 'Konec platnosti musí být po začátku.');
  }
  const other = state.windows.find((x) => x.trainer === t.username && overlaps(x, w) && (w.date
    ? windowOn(x, w.date)
    : x.date ? windowOn(w, x.date) : x.weekday === w.weekday && (!x.validUntil || x.validUntil >= w.validFrom)
      && (!w.validUntil || !x.validFrom || x.validFrom <= w.validUntil)));
  if (other) fail(409, `Tenhle čas se kryje s jiným časem výuky (${other.start}–${other.end}).`);
  state.windows.push(w);
  ctx.status = 201;
  return { message: 'Čas výuky je přidaný.', id: w.id };
});
route('DELETE', '/api/lessons/:trainer/windows', (ctx) => deleteWindow(ctx, ctx.params.trainer, ctx.body.id));
route('DELETE', '/api/lessons/:trainer/windows/:windowId', (ctx) => deleteWindow(ctx, ctx.params.trainer, ctx.params.windowId));

// ---- external trainer's schedule (rozpis)

route('GET', '/api/rozpis', (ctx) => {
  const u = ctx.user;
  const s = state.schedule;
  const editor = can.editSchedule(u);
  const out = { title: s.title, published: s.published, body: s.published || editor ? s.body : '' };
  if (editor) Object.assign(out, { cancelTrainings: s.cancelTrainings, updatedAt: s.updatedAt, updatedBy: s.updatedBy });
  if (u && s.published) {
    const partner = u.partner && findUser(u.partner);
    const names = [u.scheduleName, partner && partner.scheduleName].filter((n) => str(n).trim());
    if (names.length) out.mine = mineKeys(names);
    const suggestion = linkSuggestion(u);
    if (suggestion) out.linkSuggestion = suggestion;
  }
  return out;
});
route('PUT', '/api/rozpis', (ctx) => {
  const u = need(ctx, 'editSchedule', 'Rozpis upravuje jen správce.');
  const b = ctx.body;
  const next = { ...state.schedule };
  if ('body' in b) next.body = str(b.body);
  if ('title' in b) next.title = str(b.title).trim();
  if ('published' in b) next.published = b.published === true;
  if ('cancelTrainings' in b) next.cancelTrainings = b.cancelTrainings === true;
  if (next.published && !parseSchedule(next.body).some((d) => d.date)) {
    fail(400, 'V rozpisu chybí datum (řádek jako „12. 3.“), takže ho nejde zveřejnit.');
  }
  const newlyPublished = next.published && !state.schedule.published;
  state.schedule = { ...next, updatedAt: stamp(), updatedBy: u.username };
  return { message: newlyPublished ? 'Rozpis je zveřejněný.' : 'Uloženo.' };
});
route('POST', '/api/rozpis/zadosti', (ctx) => {
  const u = need(ctx, 'signedIn');
  if (!state.schedule.published) fail(409, 'Rozpis zatím není zveřejněný.');
  const b = ctx.body;
  const kind = b.kind == null || b.kind === '' ? 'cancel' : str(b.kind);
  if (!['cancel', 'move'].includes(kind)) fail(400, 'Žádost může být jen o zrušení nebo přesunu.');
  const days = scheduleDays();
  const d = str(b.date).trim();
  const start = str(b.start).trim() ? time(b.start, 'Začátek') : '';
  const row = d && start ? (days.find((x) => x.date === d) || { rows: [] }).rows.find((r) => r.start === start) : null;
  if (d && start && !row) fail(404, 'Tahle lekce v rozpisu není.');
  const today = todayKey();
  const first = days.map((x) => x.date).sort()[0];
  if (kind === 'cancel' && first && today > addDays(first, -7)) {
    fail(409, 'Zrušit lekci jde nejpozději týden před začátkem rozpisu.');
  }
  if (kind === 'move' && d && today > addDays(d, -2)) fail(409, 'Přesun jde domluvit nejpozději dva dny předem.');
  const requesterName = str(b.requesterName ?? b.name).trim() || dn(u);
  const r = {
    id: newId('z'), date: d, start, end: str(b.end).trim() || (row ? row.end : ''), kind,
    lessonName: str(b.lessonName).trim() || (row ? row.text : ''), requesterName,
    preferred: str(b.preferred).trim() || null, phone: str(b.phone).trim() || null, note: str(b.note).trim() || null,
    status: 'pending', createdAt: stamp(), createdBy: u.username, doneBy: null,
  };
  state.scheduleRequests.unshift(r);
  ctx.status = 201;
  return { message: 'Žádost je odeslaná.', id: r.id };
});
route('GET', '/api/rozpis/zadosti', (ctx) => {
  need(ctx, 'editSchedule', 'Žádosti z rozpisu vidí jen správce.');
  return { requests: state.scheduleRequests };
});
route('PATCH', '/api/rozpis/zadosti/:id', (ctx) => {
  const u = need(ctx, 'editSchedule', 'Žádosti z rozpisu vyřizuje jen správce.');
  const r = state.scheduleRequests.find((x) => x.id === ctx.params.id);
  if (!r) fail(404, 'Žádost nenalezena.');
  const status = str(ctx.body.status);
  if (!['done', 'pending'].includes(status)) fail(400, 'Stav může být jen done nebo pending.');
  r.status = status;
  r.doneBy = status === 'done' ? dn(u) : null;
  r.doneAt = status === 'done' ? stamp() : null;
  return { message: status === 'done' ? 'Žádost je vyřízená.' : 'Žádost je zase otevřená.' };
});

// ---- info

route('GET', '/api/info', (ctx) => infoOverview(ctx.user));
route('POST', '/api/info', (ctx) => {
  const u = need(ctx, 'editNews', 'Oznámení přidává jen správce.');
  const b = ctx.body;
  const a = {
    id: newId('a'), title: str(b.title).trim(), body: str(b.body ?? b.text).trim(), kind: str(b.kind ?? b.category) || 'info',
    audience: str(b.audience) || 'all', pinned: b.pinned === true, createdAt: stamp(), createdBy: u.username,
  };
  if (!a.title) fail(400, 'Vyplň nadpis.');
  if (!KINDS.includes(a.kind)) fail(400, 'Neznámý druh oznámení.');
  if (!AUDIENCES.includes(a.audience)) fail(400, 'Oznámení může být pro všechny nebo jen pro přihlášené.');
  state.announcements.push(a);
  ctx.status = 201;
  if ((b.push ?? b.notify) === true) {
    const n = notify('news', { title: a.title, body: a.body, url: '/info', tag: a.id }, (r) => a.audience === 'all' || !!r.username);
    return { message: `Zveřejněno, upozornění jde na ${plural(n, 'telefon', 'telefony', 'telefonů')}.`, id: a.id };
  }
  return { message: 'Zveřejněno.', id: a.id };
});
route('PATCH', '/api/info/:id', (ctx) => {
  need(ctx, 'editNews', 'Oznámení upravuje jen správce.');
  const a = state.announcements.find((x) => x.id === ctx.params.id);
  if (!a) fail(404, 'Oznámení nenalezeno.');
  const b = ctx.body;
  const next = { ...a };
  if ('title' in b) next.title = str(b.title).trim();
  if ('body' in b || 'text' in b) next.body = str(b.body ?? b.text).trim();
  if ('kind' in b || 'category' in b) next.kind = str(b.kind ?? b.category);
  if ('audience' in b) next.audience = str(b.audience);
  if ('pinned' in b) next.pinned = b.pinned === true;
  if (!next.title) fail(400, 'Vyplň nadpis.');
  if (!KINDS.includes(next.kind)) fail(400, 'Neznámý druh oznámení.');
  if (!AUDIENCES.includes(next.audience)) fail(400, 'Oznámení může být pro všechny nebo jen pro přihlášené.');
  Object.assign(a, next, { updatedAt: stamp() });
  return { message: 'Uloženo.' };
});
route('DELETE', '/api/info/:id', (ctx) => {
  need(ctx, 'editNews', 'Oznámení maže jen správce.');
  const before = state.announcements.length;
  state.announcements = state.announcements.filter((x) => x.id !== ctx.params.id);
  if (before === state.announcements.length) fail(404, 'Oznámení nenalezeno.');
  return { message: 'Oznámení je smazané.' };
});

// ---- admin: recurring trainings and holidays

const trainingOut = (t) => ({ ...t, status: trainingStatus(t) });
function trainingFrom(b, old = {}) {
  const pick = (k) => (k in b ? b[k] : old[k]);
  const opt = (k, what) => (str(pick(k)).trim() ? date(pick(k), what) : null);
  const t = {
    key: old.key, title: str(pick('title')).trim(), alternateTitle: str(pick('alternateTitle')).trim() || null,
    trainer: str(pick('trainer')).trim() || null, weekday: +(pick('weekday') ?? 1), ...span({ start: pick('start'), end: pick('end') }),
    validFrom: opt('validFrom', 'Začátek období'), validUntil: opt('validUntil', 'Konec období'),
    lessonCount: pick('lessonCount') == null || pick('lessonCount') === '' ? null : +pick('lessonCount'),
    pausedFrom: opt('pausedFrom', 'Začátek pauzy'), pausedUntil: opt('pausedUntil', 'Konec pauzy'),
    createdAt: old.createdAt || stamp(),
  };
  if (!t.title) fail(400, 'Vyplň název tréninku.');
  if (!Number.isInteger(t.weekday) || t.weekday < 1 || t.weekday > 7) fail(400, 'Den v týdnu musí být 1 (pondělí) až 7 (neděle).');
  if (t.lessonCount != null) {
    if (!Number.isInteger(t.lessonCount) || t.lessonCount < 1 || t.lessonCount > 200) fail(400, 'Počet lekcí musí být 1 až 200.');
    t.validFrom = t.validFrom || todayKey();
    t.validUntil = null;
  }
  if (t.validFrom && t.validUntil && t.validUntil < t.validFrom) fail(400, 'Konec období musí být po začátku.');
  if (t.pausedFrom && t.pausedUntil && t.pausedUntil < t.pausedFrom) fail(400, 'Konec pauzy musí být po začátku.');
  const ends = (x) => (x.lessonCount ? trainingStatus(x).lastDate : x.validUntil) || '9999-12-31';
  const other = state.trainings.find((x) => x.key !== t.key && x.weekday === t.weekday && overlaps(x, t)
    && (x.validFrom || '0000') <= ends(t) && (t.validFrom || '0000') <= ends(x));
  if (other) fail(409, `Ve stejnou dobu už je trénink „${other.title}“ (${other.start}–${other.end}).`);
  return t;
}
const trainingKey = (title) => `${fold(title).replace(/[^a-z0-9]+/g, '-').replace(/^-|-$/g, '').slice(0, 24) || 'trenink'}-${crypto.randomBytes(2).toString('hex')}`;

route('GET', '/api/recurring-trainings', (ctx) => {
  need(ctx, 'manageHall', 'Pravidelné tréninky spravuje jen správce sálu.');
  return { trainings: state.trainings.slice().sort((a, b) => a.weekday - b.weekday || a.start.localeCompare(b.start)).map(trainingOut) };
});
route('POST', '/api/recurring-trainings', (ctx) => {
  need(ctx, 'manageHall', 'Pravidelné tréninky spravuje jen správce sálu.');
  const t = trainingFrom(ctx.body, { key: trainingKey(ctx.body.title) });
  state.trainings.push(t);
  ctx.status = 201;
  return { message: 'Trénink je přidaný.', key: t.key };
});
route('PUT', '/api/recurring-trainings', (ctx) => {
  need(ctx, 'manageHall', 'Pravidelné tréninky spravuje jen správce sálu.');
  const i = state.trainings.findIndex((x) => x.key === str(ctx.body.key));
  if (i < 0) fail(404, 'Trénink nenalezen.');
  state.trainings[i] = trainingFrom(ctx.body, state.trainings[i]);
  return { message: 'Trénink je uložený.' };
});
route('DELETE', '/api/recurring-trainings', (ctx) => {
  need(ctx, 'manageHall', 'Pravidelné tréninky spravuje jen správce sálu.');
  const key = str(ctx.body.key);
  if (!state.trainings.some((x) => x.key === key)) fail(404, 'Trénink nenalezen.');
  state.trainings = state.trainings.filter((x) => x.key !== key);
  state.cancellations = state.cancellations.filter((c) => c.key !== key);
  for (const id of Object.keys(state.overrides)) if (id.startsWith(`recurring-${key}-`)) delete state.overrides[id];
  return { message: 'Trénink je smazaný.' };
});
route('GET', '/api/recurring-holidays', (ctx) => {
  need(ctx, 'manageHall', 'Prázdniny spravuje jen správce sálu.');
  return { holidays: state.holidays.slice().sort((a, b) => a.start.localeCompare(b.start)) };
});
route('POST', '/api/recurring-holidays', (ctx) => {
  need(ctx, 'manageHall', 'Prázdniny spravuje jen správce sálu.');
  const start = date(ctx.body.start, 'Začátek');
  const end = date(ctx.body.end, 'Konec');
  if (end < start) fail(400, 'Konec prázdnin musí být po začátku.');
  const other = state.holidays.find((h) => h.start <= end && start <= h.end);
  if (other) fail(409, `Kryje se to s obdobím „${other.label}“ (${other.start} – ${other.end}).`);
  const h = { id: newId('h'), label: str(ctx.body.label).trim() || 'Prázdniny', start, end };
  state.holidays.push(h);
  ctx.status = 201;
  return { message: 'Prázdniny jsou přidané.', id: h.id };
});

function deleteHoliday(ctx, id) {
  need(ctx, 'manageHall', 'Prázdniny spravuje jen správce sálu.');
  if (!state.holidays.some((h) => h.id === str(id))) fail(404, 'Prázdniny nenalezeny.');
  state.holidays = state.holidays.filter((h) => h.id !== str(id));
  return { message: 'Prázdniny jsou smazané.' };
}
route('DELETE', '/api/recurring-holidays', (ctx) => deleteHoliday(ctx, ctx.body.id));
route('DELETE', '/api/recurring-holidays/:id', (ctx) => deleteHoliday(ctx, ctx.params.id));

// ---- admin: users

const samePerms = (a, b) => Object.keys(OPTIONS).every((k) => a[k] === b[k]);
const adminUserOut = (u) => ({
  id: u.id, username: u.username, role: u.role, displayName: dn(u), email: u.email || null, createdAt: u.createdAt,
  createdBy: u.createdBy, permissions: perms(u), preset: PRESETS[u.role] && samePerms(perms(u), PRESETS[u.role]) ? u.role : 'custom',
  trainerRequest: u.trainerRequest || null, clubMember: !!u.clubMember,
});
function targetUser(ctx) {
  const t = findUser(str(ctx.body.username).trim());
  if (!t) fail(404, 'Uživatel nenalezen.');
  return t;
}

route('GET', '/api/admin-users', (ctx) => {
  need(ctx, 'manageUsers', 'Uživatele spravuje jen hlavní správce.');
  return {
    users: state.users.slice().sort((a, b) => fold(dn(a)).localeCompare(fold(dn(b)))).map(adminUserOut),
    trainerRequests: state.users.filter((u) => u.trainerRequest === 'pending').map((u) => ({
      name: dn(u), username: u.username, email: u.email || null, requestedAt: u.trainerRequestedAt,
    })),
  };
});
route('PATCH', '/api/admin-users', (ctx) => {
  const me = need(ctx, 'manageUsers', 'Uživatele spravuje jen hlavní správce.');
  const t = targetUser(ctx);
  const b = ctx.body;
  const messages = [];
  if ('trainerRequest' in b) {
    const verdict = str(b.trainerRequest);
    if (!['approve', 'decline'].includes(verdict)) fail(400, 'Žádost jde jen schválit nebo zamítnout.');
    if (t.trainerRequest !== 'pending') fail(409, 'Tahle žádost už je vyřízená.');
    if (verdict === 'approve') {
      Object.assign(t, { role: 'trainer', permissions: { ...PRESETS.trainer }, trainerRequest: null });
      messages.push(`${dn(t)} je teď trenér.`);
    } else {
      t.trainerRequest = 'declined';
      messages.push('Žádost je zamítnutá.');
    }
  }
  if ('role' in b || 'permissions' in b) {
    const role = 'role' in b ? str(b.role) : t.role;
    if (!PRESETS[role]) fail(400, 'Neznámá role.');
    const given = b.permissions && typeof b.permissions === 'object' ? b.permissions : {};
    const next = { ...PRESETS[role] };
    for (const [k, v] of Object.entries(given)) {
      if (!OPTIONS[k]) continue;
      if (!OPTIONS[k].includes(v)) fail(400, `Neplatná hodnota práva ${k}: ${v}.`);
      next[k] = v;
    }
    if (t === me && next.users !== 'manage') fail(409, 'Sám sobě nemůžeš odebrat správu uživatelů.');
    Object.assign(t, { role, permissions: next });
    if (role === 'trainer' && t.trainerRequest === 'pending') t.trainerRequest = null;
    messages.push('Práva jsou uložená.');
  }
  if ('clubMember' in b) {
    t.clubMember = b.clubMember === true;
    messages.push('Označení je uložené.');
  }
  if (!messages.length) fail(400, 'Není co uložit.');
  return { message: messages.join(' ') };
});
route('POST', '/api/admin-users', (ctx) => {
  const me = need(ctx, 'manageUsers', 'Uživatele spravuje jen hlavní správce.');
  const b = ctx.body;
  const name = str(b.username).trim();
  if (!name) fail(400, 'Vyplň uživatelské jméno.');
  const u = findUser(name);
  if (!u) {
    const role = str(b.role) || 'viewer';
    if (!PRESETS[role]) fail(400, 'Neznámá role.');
    const created = createUser({
      username: validUsername(name), password: validPassword(b.password), email: validEmail(b.email), role,
      displayName: str(b.displayName ?? b.name).trim(), clubMember: b.clubMember === true, createdBy: dn(me),
    });
    ctx.status = 201;
    return { message: `Účet ${created.username} je vytvořený.` };
  }
  if ('role' in b || b.create === true) fail(409, 'Tohle uživatelské jméno už někdo má.');
  const messages = [];
  if (str(b.password)) {
    Object.assign(u, hashPassword(validPassword(b.password)));
    for (const [t, s] of Object.entries(state.sessions)) if (s.username === u.username && t !== ctx.token) delete state.sessions[t];
    messages.push('Heslo je nastavené, dosavadní přestalo platit.');
  }
  if ('email' in b) { u.email = validEmail(b.email, u); messages.push('E-mail je uložený.'); }
  if (str(b.displayName).trim()) { u.displayName = str(b.displayName).trim(); messages.push('Jméno je uložené.'); }
  return { message: messages.join(' ') || 'Beze změny.' };
});
route('DELETE', '/api/admin-users', (ctx) => {
  const me = need(ctx, 'manageUsers', 'Uživatele spravuje jen hlavní správce.');
  const t = targetUser(ctx);
  if (t === me) fail(409, 'Vlastní účet smaž v Profilu.');
  removeUser(t);
  return { message: 'Účet je smazaný.' };
});

// ---- admin: change history

route('GET', '/api/audit-log', (ctx) => {
  need(ctx, 'seeStats', 'Historii změn vidí jen správce.');
  return { entries: state.audit };
});
route('POST', '/api/audit-log/undo', (ctx) => {
  const u = need(ctx, 'seeStats', 'Změny vrací jen správce.');
  const e = state.audit.find((x) => x.timestamp === str(ctx.body.timestamp));
  if (!e) fail(404, 'Záznam nenalezen.');
  if (e.action === 'booking.undo' || e.action === 'booking.clean') fail(409, 'Tuhle změnu nejde vrátit.');
  if (e.undone) fail(409, 'Tahle změna už je vrácená.');
  const id = e.bookingId;
  const occ = id.startsWith('recurring-') ? findOccurrence(id) : null;
  const b = state.bookings.find((x) => x.id === id);
  if (id.startsWith('recurring-') && !occ) fail(409, 'Tenhle trénink už v kalendáři není.');
  const setOverride = () => {
    if (e.before) state.overrides[id] = e.before; else delete state.overrides[id];
  };
  if (e.action === 'booking.create') {
    if (occ) {
      if (occ.cancelled) fail(409, 'Trénink už je zrušený.');
      state.cancellations.push({ id, key: occ.key, date: occ.date, by: u.username, at: stamp() });
    } else {
      if (!b) fail(409, 'Akce už neexistuje.');
      state.bookings = state.bookings.filter((x) => x !== b);
    }
  } else if (e.action === 'booking.delete') {
    if (occ) {
      if (!state.cancellations.some((c) => c.id === id)) fail(409, 'Trénink už je zpět.');
      state.cancellations = state.cancellations.filter((c) => c.id !== id);
    } else {
      if (b) fail(409, 'Akce už v kalendáři je.');
      refuseClash(e.before.date, e.before, { withTrainings: e.before.status !== 'maintenance' });
      state.bookings.push(clone(e.before));
    }
  } else if (e.action === 'booking.rename') {
    if (occ) setOverride();
    else if (b) b.title = e.before.title;
    else fail(409, 'Akce už neexistuje.');
  } else if (e.action === 'booking.update') {
    const back = { start: e.details.oldStart, end: e.details.oldEnd };
    if (!occ && !b) fail(409, 'Akce už neexistuje.');
    refuseClash((occ || b).date, back, { ignoreId: id, withTrainings: !(b && b.status === 'maintenance') });
    if (occ) setOverride(); else Object.assign(b, { start: back.start, end: back.end });
  } else fail(409, 'Tuhle změnu nejde vrátit.');
  e.undone = true;
  audit(u, 'booking.undo', { id, ...e.details }, null, { undoOf: e.timestamp, undoneAction: e.action });
  return { message: 'Změna je vrácená.' };
});

// ---- app update, state dump

const sendManifest = () => manifest();
route('GET', '/updates/version.json', sendManifest);
route('GET', '/android-latest/version.json', sendManifest);
route('GET', '/updates/:file', (ctx) => {
  if (`/updates/${ctx.params.file}` !== state.update.file) fail(404, 'Nenalezeno.');
  ctx.res.writeHead(200, {
    'Content-Type': 'application/vnd.android.package-archive', 'Content-Length': apk.length,
    'Content-Disposition': `attachment; filename="${ctx.params.file}"`,
  });
  ctx.res.end(apk);
  ctx.done = true;
});
route('GET', '/__state', () => ({ ...state, today: todayKey(), now: hhmm(nowMins()), ports, manifest: manifest() }));

// ---------------------------------------------------------------- http plumbing

function send(res, status, obj, cookies = []) {
  const text = JSON.stringify(obj ?? {});
  const headers = { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text), 'Cache-Control': 'no-store' };
  if (cookies.length) headers['Set-Cookie'] = cookies;
  res.writeHead(status, headers);
  res.end(text);
}
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > 1e6) { reject(Object.assign(new Error('Požadavek je moc velký.'), { status: 413 })); req.destroy(); } else chunks.push(c);
    });
    req.on('end', () => resolve(Buffer.concat(chunks).toString('utf8')));
    req.on('error', reject);
  });
}

async function handle(req, res) {
  const ctx = { req, res, cookies: [], status: 200, body: {} };
  try {
    const url = new URL(req.url, 'http://localhost');
    const matching = routes.filter((r) => r.re.test(url.pathname));
    if (!matching.length) fail(404, 'Nenalezeno.');
    const r = matching.find((x) => x.method === req.method);
    if (!r) fail(405, 'Tahle metoda tu není podporovaná.');
    const m = r.re.exec(url.pathname);
    ctx.params = {};
    r.keys.forEach((k, i) => {
      try { ctx.params[k] = decodeURIComponent(m[i + 1]); } catch { fail(400, 'Neplatná adresa.'); }
    });
    ctx.query = url.searchParams;
    const text = await readBody(req);
    if (text.trim()) {
      try { ctx.body = JSON.parse(text); } catch { fail(400, 'Neplatný požadavek (JSON).'); }
      if (!ctx.body || typeof ctx.body !== 'object' || Array.isArray(ctx.body)) fail(400, 'Tělo požadavku musí být objekt JSON.');
    }
    Object.assign(ctx, sessionUser(req));
    const out = await r.handler(ctx);
    if (!ctx.done) send(res, ctx.status, out, ctx.cookies);
  } catch (e) {
    if (!e.status) console.error(e);
    if (!res.headersSent) send(res, e.status || 500, { message: e.status ? e.message : `Něco se nepovedlo (chyba 500).` }, ctx.cookies);
  }
}

// ---------------------------------------------------------------- seed data

function seed() {
  const today = todayKey();
  const d = (n) => addDays(today, n);
  const ago = (hours) => new Date(Date.now() - hours * 3600e3).toISOString();
  const wd = (n) => isoWeekday(d(n));

  state.hall.openingHours = [
    { day: 0, label: 'Neděle', start: '10:00', end: '20:00' }, { day: 1, label: 'Pondělí', start: '09:00', end: '22:00' },
    { day: 2, label: 'Úterý', start: '09:00', end: '22:00' }, { day: 3, label: 'Středa', start: '09:00', end: '22:00' },
    { day: 4, label: 'Čtvrtek', start: '09:00', end: '22:00' }, { day: 5, label: 'Pátek', start: '09:00', end: '22:00' },
    { day: 6, label: 'Sobota', start: '09:00', end: '21:00' },
  ];

  const mk = (f) => createUser({ ...f, createdAt: ago(24 * 90), createdBy: 'seed' });
  mk({ username: 'admin', password: 'admin123', role: 'admin', firstName: 'Petra', lastName: 'Šimková', email: 'admin@club.example', clubMember: true });
  mk({ username: 'spravce', password: 'spravce123', role: 'manager', firstName: 'Jan', lastName: 'Kříž', email: 'spravce@club.example', clubMember: true });
  const trener = mk({ username: 'trener', password: 'trener123', role: 'trainer', firstName: 'Jiří', lastName: 'Čermák', email: 'trener@club.example', phone: '777123456' });
  const tanecnice = mk({ username: 'tanecnice', password: 'tanecnice123', firstName: 'Tereza', lastName: 'Dvořáková', email: 'tereza@club.example', phone: '603111222', clubMember: true });
  const martin = mk({ username: 'martin', password: 'martin123', firstName: 'Martin', lastName: 'Novák', email: 'martin@club.example', scheduleName: 'Novák', clubMember: true });
  mk({ username: 'sarka', password: 'sarka123', firstName: 'Šárka', lastName: 'Horáková', email: 'sarka@club.example', wantsTrainer: true });
  tanecnice.partner = 'martin';
  martin.partner = 'tanecnice';
  state.partnerRequests.push({ from: 'sarka', to: 'tanecnice', at: ago(20) });

  const T = (f) => state.trainings.push({
    alternateTitle: null, trainer: null, validFrom: null, validUntil: null, lessonCount: null, pausedFrom: null, pausedUntil: null,
    createdAt: ago(24 * 60), ...f,
  });
  T({ key: 'deti', title: 'Děti', weekday: 1, start: '15:15', end: '17:00', trainer: 'Jiří Čermák' });
  T({ key: 'juniori', title: 'Junioři', weekday: 2, start: '16:30', end: '17:15', trainer: 'Jiří Čermák', validFrom: d(-60) });
  T({ key: 'mladez', title: 'Mládež', weekday: 3, start: '15:30', end: '17:00', pausedFrom: d(7), pausedUntil: d(13) });
  T({ key: 'standard-kurz', title: 'Standard – kurz pro dospělé', weekday: 4, start: '19:00', end: '20:00', validFrom: d(-21), lessonCount: 10 });
  T({ key: 'latino-ladies', title: 'Latino Ladies', alternateTitle: 'Latino Ladies – choreografie', weekday: wd(0), start: '20:30', end: '21:15', trainer: 'Šárka Horáková' });
  state.cancellations.push({ id: `recurring-latino-ladies-${today}`, key: 'latino-ladies', date: today, by: 'spravce', at: ago(5) });
  state.holidays.push({ id: 'h-podzim', label: 'Prázdniny bez tréninků', start: d(14), end: d(18) });

  const end = Math.max(Math.floor(nowMins() / 15) * 15 - 15, Math.min(nowMins(), 45));
  const B = (f) => state.bookings.push({
    id: newId('b'), organizer: 'Klub Vzor', status: 'confirmed', eventType: null, bookingKind: 'hall', note: null, trainer: null,
    cleanupRequired: false, cleanedAt: null, createdBy: 'spravce', createdAt: ago(24 * 7), ...f,
  });
  const byTrainer = { trainer: 'Jiří Čermák', organizer: 'Jiří Čermák', createdBy: 'trener' };
  // finished earlier today, waits for cleanup
  B({ title: 'Seminář STT', date: today, start: hhmm(Math.max(end - 120, 0)), end: hhmm(end), eventType: 'seminar', cleanupRequired: true, ...byTrainer });
  B({ title: 'Seminář Standard', date: d(-7), start: '11:00', end: '13:00', eventType: 'seminar', cleanupRequired: true, cleanedAt: ago(24 * 7 - 3) });
  B({ title: 'Seminář LAT', date: d(2), start: '11:00', end: '13:00', eventType: 'seminar', note: 'Samba a cha-cha.', ...byTrainer });
  const blockDay = [3, 4, 5, 6].map(d).find((k) => isoWeekday(k) <= 4); // a weekday with a training to cancel
  B({ title: 'Uzavřená akce – focení', date: blockDay, start: '15:00', end: '21:30', status: 'maintenance', eventType: 'obsazeno' });
  for (const n of [20, 21, 22]) B({ title: 'Zimní soustředění', date: d(n), start: '10:00', end: '14:00', eventType: 'soustredeni', cleanupRequired: n === 22 });
  for (const b of state.bookings) audit({ username: b.createdBy, displayName: findUser(b.createdBy).displayName }, 'booking.create', b, null);

  const W = (id, start, end, lessonMinutes, f) => state.windows.push({
    id, trainer: trener.username, start, end, lessonMinutes, weekday: null, date: null, validFrom: null, validUntil: null, ...f,
  });
  W('w-1', '14:00', '18:00', 45, { weekday: wd(1), validFrom: d(-30) }); // weekly, tomorrow's weekday
  W('w-2', '16:00', '19:00', 60, { weekday: wd(5), validFrom: d(-30), validUntil: d(90) });
  W('w-3', '10:00', '12:00', 45, { date: d(3) }); // one-off
  const L = (id, start, end, who, status, partner, note = null) => state.lessons.push({
    id, trainer: 'trener', date: d(1), start, end, requester: dn(findUser(who)), requesterUsername: who, status, partner, note,
    guest: null, phone: findUser(who).phone || null, createdAt: ago(24), createdBy: who,
  });
  L('l-1', '14:00', '14:45', 'tanecnice', 'confirmed', 'Martin Novák');
  L('l-2', '15:30', '16:15', 'martin', 'pending', 'Tereza Dvořáková', 'Prosím jive a samba.');

  const DAYS = ['neděle', 'pondělí', 'úterý', 'středa', 'čtvrtek', 'pátek', 'sobota'];
  const label = (k) => `${DAYS[parseKey(k).getDay()]} ${+k.slice(8)}. ${+k.slice(5, 7)}.`;
  state.schedule = {
    title: 'Externí trenér – Massimo Čurda', published: true, cancelTrainings: false, updatedAt: ago(30), updatedBy: 'admin',
    body: [label(d(9)), '10:00–10:45 – Novák / Dvořáková', '10:45–11:30 – Svoboda / Černá', '11:30–12:15 – Procházka / Veselá',
      '13:00–13:45 – Oběd', '13:45–14:30 – Novák / Dvořáková', '15:15–15:30 – Coffee break', '18:00–19:00 – GROUP LAT',
      label(d(10)), '9:30–10:15 – Kučera / Horáková', '10:15–11:00 – Procházka / Veselá'].join('\n'),
  };
  state.scheduleRequests.push({
    id: 'z-1', date: d(9), start: '10:45', end: '11:30', kind: 'move', lessonName: 'Svoboda / Černá', requesterName: 'Eliška Černá',
    preferred: 'odpoledne po 15:00', phone: '604555666', note: null, status: 'pending', createdAt: ago(6), createdBy: 'martin', doneBy: null,
  });

  const A = (f) => state.announcements.push({ kind: 'info', audience: 'all', pinned: false, createdBy: 'admin', ...f });
  A({ id: 'a-1', title: 'Je tu rozpis externího trenéra', body: 'Externí trenér – Massimo Čurda\nPodívej se, kdy máš lekci.', kind: 'schedule', pinned: true, createdAt: ago(30) });
  A({ id: 'a-2', title: 'Členské příspěvky na pololetí', body: 'Příspěvky posílejte do konce měsíce, podrobnosti na https://club.example/prispevky.', audience: 'members', createdAt: ago(20) });
  A({ id: 'a-3', title: 'Prázdniny bez tréninků', body: `Od ${d(14)} do ${d(18)} tréninky odpadají, sál je volný k pronájmu.`, kind: 'hall', createdAt: ago(72) });
  A({ id: 'a-4', title: 'Zimní soustředění', body: 'Přihlášky u trenérů do konce příštího týdne.', kind: 'camp', createdAt: ago(24 * 10) });
}

// ---------------------------------------------------------------- start

seed();
const httpServer = http.createServer(handle);
let httpsServer = null;
if (TLS_PFX) {
  try {
    httpsServer = https.createServer({ pfx: fs.readFileSync(TLS_PFX), passphrase: TLS_PASS }, handle);
  } catch (e) {
    console.error(`TLS_PFX ${TLS_PFX}: ${e.message}`);
    process.exit(1);
  }
}
httpServer.listen(PORT, HOST, () => {
  ports.http = httpServer.address().port;
  const announce = () => process.stdout.write(`${JSON.stringify({ http: ports.http, https: ports.https })}\n`);
  if (!httpsServer) return announce();
  httpsServer.listen(HTTPS_PORT, HOST, () => {
    ports.https = httpsServer.address().port;
    announce();
  });
});
for (const sig of ['SIGINT', 'SIGTERM']) {
  process.on(sig, () => {
    httpServer.close();
    if (httpsServer) httpsServer.close();
    process.exit(0);
  });
}
