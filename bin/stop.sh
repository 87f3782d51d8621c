#!/usr/bin/env bash
# Stops the WildFly that bin/start.sh started (pid in target/wildfly.pid); MariaDB keeps running.
set -euo pipefail
cd "$(dirname "$0")/.."
pidfile=target/wildfly.pid
pid=$(cat "$pidfile" 2>/dev/null || true)
if [ -z "$pid" ] || ! ps -p "$pid" -o args= | grep -q jboss-modules; then
  echo "WildFly is not running."
  rm -f "$pidfile"
  exit 0
fi
kill "$pid"                      # WildFly shuts down cleanly on SIGTERM
for i in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
rm -f "$pidfile"
echo "WildFly stopped."
