#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): puts the classes of the AAR dependencies that
# maven-dependency-plugin copied to target/aars/<scope>/ on the class path, then has Debian's aapt
# make R (for this app, each AAR's package and com.adobe.creativesdk.foundation.auth) and the
# resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes" "$target/aar-unpacked"
res_args=()
packages=com.adobe.creativesdk.foundation.auth
for scope_dir in "$target"/aars/*/; do
  scope=$(basename "$scope_dir")
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$scope_dir"*.aar; do
    [ -f "$aar" ] || continue
    out=$target/aar-unpacked/$(basename "$aar" .aar)
    [ -d "$out" ] || unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'module-info.class' 'META-INF/*'
    done
    [ "$scope" = test ] && continue
    [ -d "$out/res" ] && res_args+=(-S "$out/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"
