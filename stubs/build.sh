#!/usr/bin/env bash
# Builds the product stand-in from stubs/product against the launcher jar: SERVER_DIR/1.0 gets
# product.jar and product-tray.jar (the version the update server stand-in offers), and
# stubs/build gets a partner's build of the launcher jar, with stubs/partner/app.properties in it;
# stubs/install (the wrapper's install dir) gets the proxy library's stand-in, proxy-selector.jar.
# Usage: stubs/build.sh [SERVER_DIR]   (run `mvn -B package -DskipTests` first)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
server=${1:-$here/server}
launcher=$here/../target/app-launcher.jar
out=$here/build
rm -rf "$out/classes" && mkdir -p "$out/classes" "$server/1.0" "$here/install"
javac --release 8 -nowarn -cp "$launcher" -d "$out/classes" $(find "$here/product" -name '*.java')
(cd "$out/classes" && jar cf "$server/1.0/product.jar" $(find . -name '*.class' ! -name TrayApp.class))
jar cf "$server/1.0/product-tray.jar" -C "$out/classes" .
cp "$launcher" "$out/app-launcher-partner.jar"
jar uf "$out/app-launcher-partner.jar" -C "$here/partner" app.properties
jar cf "$here/install/proxy-selector.jar" -C "$here/../target/classes" com/btr
