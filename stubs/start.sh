#!/usr/bin/env bash
# Builds the stand-ins, serves stubs/server on 127.0.0.1:8765 (the update server's stand-in) and
# starts a first launch through the wrapper's stand-in; the server stops when the launcher ends.
# Usage: stubs/start.sh [LAUNCH_ARG]   (run `mvn -B package -DskipTests` first)
set -e
here=$(cd "$(dirname "$0")" && pwd)
"$here/build.sh"
python3 -m http.server 8765 --bind 127.0.0.1 --directory "$here/server" > "$here/build/server.log" 2>&1 &
trap "kill $!" EXIT
sleep 1
"$here/wrapper.sh" "${1:-app://127.0.0.1:8765/args.properties?p=demo}"
