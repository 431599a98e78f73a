#!/usr/bin/env bash
# Starts the game in MicroEmulator with a 240x320 screen; builds first if needed, starts Xvfb when there is no display.
set -e
cd "$(dirname "$0")"
[ -d target/classes/m ] || mvn -B -q compile
JAR="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  Xvfb :99 -screen 0 800x600x24 >/dev/null 2>&1 &
  sleep 1
fi
exec java -cp "$JAR:target/classes" org.microemu.app.Main --resizableDevice 240 320 "$@" m.Main
