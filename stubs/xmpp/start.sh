#!/usr/bin/env bash
# Stand-in part: starts Debian's prosody with stubs/xmpp/prosody.cfg.lua as a background job
# (data, pidfile and log under target/prosody, or $PROSODY_DATA) and waits until 127.0.0.1:5222
# (or $PROSODY_PORT) takes connections. Does nothing if it is already running. "start.sh stop" stops it.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export PROSODY_DATA="${PROSODY_DATA:-$here/../../target/prosody}"
mkdir -p "$PROSODY_DATA"
PROSODY_DATA="$(cd "$PROSODY_DATA" && pwd)"
pidfile="$PROSODY_DATA/prosody.pid"
log="$PROSODY_DATA/prosody.log"

running() { [ -s "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }
export PROSODY_PORT="${PROSODY_PORT:-5222}"
listening() { (exec 3<>/dev/tcp/127.0.0.1/$PROSODY_PORT) 2>/dev/null; }

if [ "${1:-start}" = stop ]; then
	if running; then
		pid="$(cat "$pidfile")"
		kill "$pid"
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
		echo "prosody stopped"
	else
		echo "prosody not running"
	fi
	rm -f "$pidfile"
	exit 0
fi

if running && listening; then
	echo "prosody already running on 127.0.0.1:$PROSODY_PORT, log: $log"
	exit 0
fi
if listening; then
	echo "something else listens on 127.0.0.1:$PROSODY_PORT" >&2
	exit 1
fi

command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
nohup prosody -F --config "$here/prosody.cfg.lua" >>"$PROSODY_DATA/prosody.out" 2>&1 </dev/null &
for _ in $(seq 100); do
	if listening; then echo "prosody listening on 127.0.0.1:$PROSODY_PORT, log: $log"; exit 0; fi
	sleep 0.2
done
echo "prosody did not start within 20 s; see $log and $PROSODY_DATA/prosody.out" >&2
exit 1
