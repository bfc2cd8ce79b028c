#!/usr/bin/env bash
# The chat's XMPP server for tests and runs: Debian's Prosody on 127.0.0.1:5222, host "localhost",
# in-band registration, no TLS.
#   RUN_DIR=$(stubs/prosody/prosody.sh start)    # prints its temp folder (data, pid file, log)
#   stubs/prosody/prosody.sh stop "$RUN_DIR"      # ends it by the pid in RUN_DIR/prosody.pid, removes RUN_DIR
set -euo pipefail
CFG="$(cd "$(dirname "$0")" && pwd)/prosody-test.cfg.lua"
PORT=5222

case "${1:-}" in
start)
	command -v prosody >/dev/null || { apt-get update -qq && apt-get install -y -qq prosody >/dev/null; }
	if ss -Hltn "sport = :$PORT" | grep -q .; then echo "port $PORT already in use" >&2; exit 1; fi
	export PROSODY_RUN_DIR="${2:-$(mktemp -d /tmp/prosody-test.XXXXXX)}"
	mkdir -p "$PROSODY_RUN_DIR/data"
	setsid prosody -F --config "$CFG" >"$PROSODY_RUN_DIR/console.log" 2>&1 </dev/null &
	pid=$!
	for _ in $(seq 1 200); do
		if ! kill -0 "$pid" 2>/dev/null; then
			echo "prosody exited (log kept in $PROSODY_RUN_DIR):" >&2
			cat "$PROSODY_RUN_DIR"/console.log "$PROSODY_RUN_DIR"/prosody.log >&2 2>/dev/null
			exit 1
		fi
		if ss -Hltn "sport = :$PORT" | grep -q .; then echo "$PROSODY_RUN_DIR"; exit 0; fi
		sleep 0.1
	done
	echo "prosody did not listen on $PORT in 20 s" >&2; kill "$pid"; exit 1
	;;
stop)
	dir="${2:?usage: $0 stop RUN_DIR}"
	pid="$(cat "$dir/prosody.pid" 2>/dev/null || true)"
	if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
		kill -TERM "$pid"
		for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		if kill -0 "$pid" 2>/dev/null; then kill -KILL "$pid"; fi
	fi
	rm -rf "$dir"
	;;
*) echo "usage: $0 start [RUN_DIR] | stop RUN_DIR" >&2; exit 2 ;;
esac
