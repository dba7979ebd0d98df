#!/bin/sh
# Start command (stub runner): starts the stand-in backend and its MQTT broker unless they already
# listen, then runs the app in Robolectric from the manifest's launcher activity
# (src/test/java/com/belnetia/teamin/StartApp.java): prints what the screen shows and writes
# target/start-screen.png. Extra arguments go to mvn (e.g. -o).
set -e
cd "$(dirname "$0")/.."
if ! python3 -c 'import socket; socket.create_connection(("127.0.0.1", 80), 1)' 2>/dev/null; then
    nohup /usr/bin/python3 stubs/server/server.py > /tmp/teamin-server.log 2>&1 &
fi
python3 stubs/server/server.py --wait
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
