#!/usr/bin/env bash
# Unpacks the AARs (classes into the classes folder, res to aapt) and runs one aapt over the app's,
# the stubs' and the AARs' resources: R classes for every package and the resource apk Robolectric reads.
set -euo pipefail
B=$1; FW=$2; ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r"
S=(); P="cn.pedant.SweetAlert:com.judopay:com.craftman.cardform"
for a in "$B"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$B/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"
    done
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] && sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$v"
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res")
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# test-only AARs (Robolectric's androidx.test): their classes go to the test classes
mkdir -p "$B/test-classes"
for a in "$B"/aars-test/*.aar; do
  [ -f "$B/aars/$(basename "$a")" ] && continue
  d="$B/aar-test/$(basename "$a" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/test-classes"; }
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$ROOT/src/main/res" -S "$ROOT/stubs/res" "${S[@]}" --extra-packages "$P" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
