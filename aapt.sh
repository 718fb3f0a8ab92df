#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin has copied every AAR
# into target/aar/ (test-scope AARs into target/aar-test/):
#  - unzips each AAR and its classes.jar (+ libs/*.jar) into target/classes (test: target/test-classes)
#  - aapt compiles src/main/res over the AARs' res/ into R.java for the app and each library
#    package, and into target/resources.ap_, the resource apk Robolectric loads (test_config.properties)
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "aapt.sh: needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
unpack() { # $1 = .aar, $2 = where its classes go; the AAR stays unzipped in ${1%.aar}/
  local d=${1%.aar} j
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}
res=(-S src/main/res) pkgs=()
for a in $T/aar/*.aar; do
  unpack "$a" $T/classes
  d=${a%.aar}
  if [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then
    res+=(-S "$d"/res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n1)")
  fi
done
for a in $T/aar-test/*.aar; do
  unpack "$a" $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FW \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J $T/generated-sources/r -F $T/resources.ap_
