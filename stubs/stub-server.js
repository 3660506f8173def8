// Stand-in server for two outside services that can't be had here, written from the app's callers:
// - the app's own dating backend (/api/Dating): POST stores the latest entry per DeviceID;
//   GET ?DeviceId=<id> answers that entry; GET ?Lat=&Lng=&NowTime=&Gender=&AgeRange=&Language=&Nickname=
//   answers the open entries that match (the last choice of each filter, 2 / 5 / 5, means all),
//   nearest first;
// - GCM's send endpoint (/gcm/send): answers per registration id as GCM does, taking the 162-character
//   ids that the GoogleCloudMessaging stand-in hands out as registered, and keeps every accepted
//   message; GET /gcm/messages lists them ({to, data}) so that a run can deliver them as GCM would.
// Usage: node stubs/stub-server.js <port>
const http = require('http');

const entries = new Map();
const messages = [];

function distance(lat1, lng1, lat2, lng2) {
  const rad = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * rad / 2) ** 2
      + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin((lng2 - lng1) * rad / 2) ** 2;
  return 2 * 6371 * Math.asin(Math.sqrt(a));
}

function matches(entry, query) {
  const gender = Number(query.get('Gender'));
  const ageRange = Number(query.get('AgeRange'));
  const language = Number(query.get('Language'));
  return entry.IsOpen === 1
      && (gender === 2 || entry.Gender === gender)
      && (ageRange === 5 || entry.AgeRange === ageRange)
      && (language === 5 || entry.Language === language)
      && (entry.Nickname || '').includes(query.get('Nickname') || '');
}

function dating(req, query, body) {
  if (req.method === 'POST') {
    const entry = JSON.parse(body);
    entries.set(entry.DeviceID, entry);
    return [200, entry];
  }
  if (query.has('DeviceId')) {
    const entry = entries.get(query.get('DeviceId'));
    return entry ? [200, entry] : [404, null];
  }
  const lat = Number(query.get('Lat'));
  const lng = Number(query.get('Lng'));
  return [200, [...entries.values()].filter(e => matches(e, query))
      .sort((a, b) => distance(lat, lng, a.Lat, a.Lng) - distance(lat, lng, b.Lat, b.Lng))];
}

function gcmSend(body) {
  const message = JSON.parse(body);
  if (!Array.isArray(message.registration_ids)) {
    return [400, null];
  }
  const results = message.registration_ids.map(id => {
    if (typeof id !== 'string' || id.length !== 162) {
      return {error: 'InvalidRegistration'};
    }
    messages.push({to: id, data: message.data || {}});
    return {message_id: '0:' + messages.length};
  });
  const success = results.filter(r => r.message_id).length;
  return [200, {multicast_id: Date.now(), success, failure: results.length - success, canonical_ids: 0, results}];
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', chunk => body += chunk);
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    let answer = [404, null];
    try {
      if (url.pathname === '/api/Dating') {
        answer = dating(req, url.searchParams, body);
      } else if (url.pathname === '/gcm/send' && req.method === 'POST') {
        answer = gcmSend(body);
      } else if (url.pathname === '/gcm/messages') {
        answer = [200, messages];
      }
    } catch (e) {
      answer = [400, null];
    }
    res.writeHead(answer[0], {'Content-Type': 'application/json'});
    res.end(JSON.stringify(answer[1]));
  });
}).listen(Number(process.argv[2]), '127.0.0.1');
