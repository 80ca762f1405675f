#!/usr/bin/env bash
# Starts the server stand-in (stubs/server) and the game in the MicroEmulator window.
# Optional arguments: a newer version's text and link for the stand-in to announce at login
# (the main menu then has its info row).
# GAME_PORT and HTTP_PORT (environment) move the stand-in off 8701 / 8700.
# Where there is no display, run it under Xvfb: xvfb-run -s "-screen 0 1024x768x24" ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
GAME_PORT=${GAME_PORT:-8701}
HTTP_PORT=${HTTP_PORT:-8700}
java -cp target/test-classes server.StandInServer $GAME_PORT $HTTP_PORT "$@" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -Dgame.serverlist=http://127.0.0.1:$HTTP_PORT/srvip/server.txt -cp "$CP" \
    org.microemu.app.Main --resizableDevice 240 320 game.coreLG.TerrainMidlet
