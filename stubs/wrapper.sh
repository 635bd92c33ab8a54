#!/usr/bin/env bash
# Stand-in for the native wrapper: starts the launcher jar with java -jar, with som.exe.path in an
# install dir (stubs/install, made here) and som.appdata.path (stubs/appdata, made here), and
# hands on its arguments. LAUNCHER_JAR picks another launcher jar; JAVA_OPTS adds JVM options.
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$here/install" "$here/appdata"
touch "$here/install/ScreenRecorder.exe"
exec java -Dsom.exe.path="$here/install/ScreenRecorder.exe" -Dsom.appdata.path="$here/appdata" \
  ${JAVA_OPTS:-} -jar "${LAUNCHER_JAR:-$here/../target/app-launcher.jar}" "$@"
