#!/bin/sh
# Unpacks the AAR dependencies (copied to target/aar-files by Maven), puts their classes on the class path
# and makes R and the resource package with Debian's aapt (see README).
set -e
cd "$(dirname "$0")/.."
out=target/classes
rm -rf target/generated-sources/r
mkdir -p target/aar target/generated-sources/r "$out"
res_dirs="" packages=""
for f in target/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  if [ ! -d "target/aar/$name" ]; then
    mkdir -p "target/aar/$name"
    (cd "target/aar/$name" && jar xf "../../../$f")
  fi
  if [ -f "target/aar/$name/classes.jar" ] && [ ! -f "$out/.aar-$name" ]; then
    (cd "$out" && jar xf "../aar/$name/classes.jar" && touch ".aar-$name")
  fi
  if [ -d "target/aar/$name/res" ] && [ -n "$(ls -A "target/aar/$name/res")" ]; then
    res_dirs="$res_dirs -S target/aar/$name/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar/$name/AndroidManifest.xml" | head -1)
    packages="$packages${packages:+:}$pkg"
  fi
done
rm -rf "$out/META-INF"
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res_dirs $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$packages"
