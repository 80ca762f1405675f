#!/usr/bin/env bash
# Starts the server stand-in (stubs/server) and the game in the MicroEmulator window.
# Optional arguments: a newer version's text and link for the stand-in to announce at login
# (the main menu then has its info row).
# Where there is no display, run it under Xvfb: xvfb-run -s "-screen 0 1024x768x24" ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp target/test-classes server.StandInServer 8701 8700 "$@" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -Dgame.serverlist=http://127.0.0.1:8700/srvip/server.txt -cp "$CP" \
    org.microemu.app.Main --resizableDevice 240 320 game.coreLG.TerrainMidlet
