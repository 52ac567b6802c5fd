#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, runs aapt to make R and resources.ap_, and writes Robolectric's config.
# Arguments: target dir, base dir, framework-res.apk, java.home
set -e
T=$1; B=$2; FW=$3; JAR=$4/bin/jar
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
cd "$T"
rm -rf aar gen && mkdir -p aar gen classes test-classes/com/android/tools
S=; P=
for a in aars/*/*.aar; do
  n=$(basename "$a" .aar); d=aar/$n; mkdir -p "$d"
  (cd "$d" && "$JAR" xf "../../$a")
  case $a in aars/test/*) (cd test-classes && "$JAR" xf "../$d/classes.jar"); continue;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd classes && "$JAR" xf "../$j"); fi; done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -z "$P" ]; then P=$p; else P=$P:$p; fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S \
  -I "$FW" -J gen --extra-packages "$P" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
