// Stand-in for the PlanarHome gateway: answers the app's MQTT commands on <channel>/action with a reply on <channel>/response.
const mqtt = require('mqtt');

const url = process.env.MQTT_URL || 'mqtt://127.0.0.1:1883';
// Not derivable from any command: radio strength, firmware, GPIO and group count are physical facts of a device.
// Version "0" never exceeds a stored version, so DeviceStatusFragment does not overwrite the app's own.
const RSSI = -60, FIRMWARE = '0', GPIO = '0x00,0x00,0x00', GROUPS = '0';

const seen = new Map(); // "<channel>/<id>" -> { values, time } from the last command for that id
const pad = (n) => String(n).padStart(2, '0');
const MONTHS = ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'];
// Same shapes as Utilities.parseFeedBack: "HH:mm:ss dd MMM yyyy" and "100%,67%,67%,67%".
const fmtTime = (d) => `${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())} ${pad(d.getDate())} ${MONTHS[d.getMonth()]} ${d.getFullYear()}`;
const fmtPwm = (values) => values.map((v) => `${Math.round(Math.abs(v) * 100)}%`).join(',');

const client = mqtt.connect(url);
client.on('connect', () => {
  // MQTT wildcards take a whole level, so "planarhome_+/action" is not a valid filter: subscribe "+/action" and filter here.
  client.subscribe('+/action', (err) => console.log(err ? `subscribe failed: ${err.message}` : `gateway stand-in on ${url}`));
});
client.on('error', (err) => console.error(`mqtt error: ${err.message}`));

client.on('message', (topic, buf) => {
  if (!topic.startsWith('planarhome_')) return;
  let cmd;
  try { cmd = JSON.parse(buf.toString()); } catch (e) { return console.error(`not JSON on ${topic}: ${buf}`); }
  const channel = topic.slice(0, -'/action'.length);
  const reply = { commandType: cmd.commandType, installationId: cmd.installationId, timestamp: cmd.timestamp };
  const key = `${channel}/${cmd.id}`;

  if (cmd.commandType === 5) {
    reply.id = cmd.id;
    const last = seen.get(key);
    // Only a device this gateway has driven has a state to report; without "rssi" the app reports failure.
    if (last) Object.assign(reply, { rssi: RSSI, version: FIRMWARE, time: fmtTime(last.time), pwm: fmtPwm(last.values), gpio: GPIO, groups: GROUPS });
  } else if (cmd.commandType !== 6) {
    reply.id = cmd.id;
    // 0 drives one device; 2 (group), 3/4 (scene on/off) name a group, whose members the gateway is not told.
    if (cmd.commandType === 0 && Array.isArray(cmd.commandValues)) seen.set(key, { values: cmd.commandValues, time: new Date() });
  }
  console.log(`${topic} ${buf} -> ${JSON.stringify(reply)}`);
  client.publish(`${channel}/response`, JSON.stringify(reply));
});
