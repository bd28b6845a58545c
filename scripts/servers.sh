#!/usr/bin/env bash
# Starts (or stops) the hosts the app talks to: PostgreSQL, Parse Server, mosquitto and the gateway stand-in.
# Usage: scripts/servers.sh [start|stop]. Pids, logs and generated config live in .run/ (git-ignored).
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
RUN="$ROOT/.run"
PG_VERSION=15
DB_USER=planarhome DB_PASS=planarhome DB_NAME=planarhome
PARSE_PORT=1337 MQTT_PORT=1883

log() { echo "[servers] $*"; }

# alive PIDFILE PATTERN: the recorded pid runs and its command line still matches (guards against pid reuse).
alive() {
  local pid
  [ -f "$1" ] && pid="$(cat "$1")" && [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null \
    && tr '\0' ' ' <"/proc/$pid/cmdline" | grep -q -- "$2"
}

# wait_for SECONDS DESCRIPTION COMMAND...: polls COMMAND every 0.5 s.
wait_for() {
  local tries=$(($1 * 2)) what="$2"; shift 2
  until "$@" >/dev/null 2>&1; do
    tries=$((tries - 1))
    if [ "$tries" -le 0 ]; then log "timed out waiting for $what"; return 1; fi
    sleep 0.5
  done
}

# stop_pid PIDFILE PATTERN NAME: TERM the recorded pid, KILL it after 10 s, then drop the pid file.
stop_pid() {
  if alive "$1" "$2"; then
    local pid; pid="$(cat "$1")"
    log "stopping $3 (pid $pid)"
    kill -TERM "$pid"
    # Gone or a zombie (init reaps it late) both count as exited.
    wait_for 10 "$3 to exit" bash -c "! ps -o stat= -p $pid | grep -qv '^Z'" || kill -KILL "$pid"
  fi
  rm -f "$1"
}

install_missing() {
  local pkgs=()
  [ -x "/usr/lib/postgresql/$PG_VERSION/bin/postgres" ] && command -v pg_ctlcluster >/dev/null || pkgs+=(postgresql)
  command -v mosquitto >/dev/null || [ -x /usr/sbin/mosquitto ] || pkgs+=(mosquitto)
  command -v mosquitto_pub >/dev/null || pkgs+=(mosquitto-clients)
  if [ "${#pkgs[@]}" -gt 0 ]; then
    log "installing ${pkgs[*]}"
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y "${pkgs[@]}"
  fi
  for dir in "$ROOT/server" "$ROOT/stubs/gateway"; do
    [ -d "$dir/node_modules" ] || (log "npm ci in $dir" && cd "$dir" && npm ci --no-audit --no-fund)
  done
}

start_postgres() {
  pg_lsclusters -h | awk '{print $1, $2}' | grep -qx "$PG_VERSION main" || pg_createcluster "$PG_VERSION" main
  if ! pg_ctlcluster "$PG_VERSION" main status >/dev/null 2>&1; then
    log "starting PostgreSQL $PG_VERSION"
    pg_ctlcluster "$PG_VERSION" main start
    # Recorded only when this script started it, so stop leaves a cluster started by someone else alone.
    head -1 "/var/lib/postgresql/$PG_VERSION/main/postmaster.pid" >"$RUN/postgres.pid"
  fi
  wait_for 30 "PostgreSQL" pg_isready -h 127.0.0.1 -p 5432
  (cd /tmp && runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -p 5432) <<SQL
SELECT 'CREATE ROLE $DB_USER LOGIN PASSWORD ''$DB_PASS''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '$DB_USER')\gexec
SELECT 'CREATE DATABASE $DB_NAME OWNER $DB_USER' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = '$DB_NAME')\gexec
SQL
}

start_parse() {
  if alive "$RUN/parse-server.pid" parse-server; then log "Parse Server already running"; return; fi
  log "starting Parse Server"
  mkdir -p "$RUN/parse" # working directory: the files adapter writes ./files here
  (
    cd "$RUN/parse"
    export PORT=$PARSE_PORT \
      PARSE_SERVER_APPLICATION_ID=planarhome \
      PARSE_SERVER_CLIENT_KEY=planarhome-client-key \
      PARSE_SERVER_MASTER_KEY=planarhome-master-key \
      PARSE_SERVER_DATABASE_URI="postgres://$DB_USER:$DB_PASS@127.0.0.1:5432/$DB_NAME" \
      PARSE_SERVER_URL="http://127.0.0.1:$PARSE_PORT/parse" \
      PARSE_PUBLIC_SERVER_URL="http://127.0.0.1:$PARSE_PORT/parse" \
      PARSE_SERVER_MOUNT_PATH=/parse \
      PARSE_SERVER_HOST=127.0.0.1 \
      PARSE_SERVER_ALLOW_CLIENT_CLASS_CREATION=true \
      PARSE_SERVER_FILES_ADAPTER=@parse/fs-files-adapter \
      PARSE_SERVER_EMAIL_ADAPTER="$ROOT/server/mail-adapter.js" \
      PARSE_SERVER_APP_NAME=PlanarHome \
      PARSE_SERVER_ENFORCE_PRIVATE_USERS=false \
      PARSE_SERVER_ENABLE_SANITIZED_ERROR_RESPONSE=false
    exec "$ROOT/server/node_modules/.bin/parse-server"
  ) </dev/null >"$RUN/parse-server.log" 2>&1 &
  echo $! >"$RUN/parse-server.pid"
  if ! wait_for 60 "Parse Server" curl -fsS "http://127.0.0.1:$PARSE_PORT/parse/health"; then
    tail -20 "$RUN/parse-server.log"; return 1
  fi
}

start_mosquitto() {
  if alive "$RUN/mosquitto.pid" mosquitto; then log "mosquitto already running"; return; fi
  log "starting mosquitto"
  cat >"$RUN/mosquitto.conf" <<CONF
listener $MQTT_PORT 127.0.0.1
allow_anonymous true
persistence false
user root
pid_file $RUN/mosquitto.pid
log_dest file $RUN/mosquitto.log
CONF
  rm -f "$RUN/mosquitto.pid"
  mosquitto -c "$RUN/mosquitto.conf" -d </dev/null >>"$RUN/mosquitto.log" 2>&1
  if ! wait_for 15 "mosquitto" mosquitto_pub -h 127.0.0.1 -p "$MQTT_PORT" -t planarhome/servers-check -n; then
    tail -20 "$RUN/mosquitto.log"; return 1
  fi
}

start_gateway() {
  if alive "$RUN/gateway.pid" gateway.js; then log "gateway stand-in already running"; return; fi
  log "starting the gateway stand-in"
  (cd "$ROOT/stubs/gateway" && MQTT_URL="mqtt://127.0.0.1:$MQTT_PORT" exec node gateway.js) \
    </dev/null >"$RUN/gateway.log" 2>&1 &
  echo $! >"$RUN/gateway.pid"
  if ! wait_for 15 "the gateway stand-in" grep -q "gateway stand-in on" "$RUN/gateway.log"; then
    tail -20 "$RUN/gateway.log"; return 1
  fi
}

start() {
  mkdir -p "$RUN"
  install_missing
  start_postgres
  start_parse
  start_mosquitto
  start_gateway
  log "PostgreSQL   127.0.0.1:5432 db=$DB_NAME user=$DB_USER (log /var/log/postgresql/postgresql-$PG_VERSION-main.log)"
  log "Parse Server http://127.0.0.1:$PARSE_PORT/parse app id planarhome, client key planarhome-client-key (log $RUN/parse-server.log)"
  log "mosquitto    tcp://127.0.0.1:$MQTT_PORT (log $RUN/mosquitto.log)"
  log "gateway      answers planarhome_*/action on <channel>/response (log $RUN/gateway.log)"
}

stop() {
  stop_pid "$RUN/gateway.pid" gateway.js "the gateway stand-in"
  stop_pid "$RUN/mosquitto.pid" mosquitto mosquitto
  stop_pid "$RUN/parse-server.pid" parse-server "Parse Server"
  if alive "$RUN/postgres.pid" postgres; then
    log "stopping PostgreSQL (pid $(cat "$RUN/postgres.pid"))"
    pg_ctlcluster "$PG_VERSION" main stop -m fast
  fi
  rm -f "$RUN/postgres.pid"
}

case "${1:-start}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 [start|stop]" >&2; exit 2 ;;
esac
