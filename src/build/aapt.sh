#!/usr/bin/env bash
# aapt.sh <target> <framework-res.apk>: unzip AARs, merge classes, patch AAR res for aapt v1, run aapt
set -euo pipefail
T=$1; FW=$2; BASE=$(cd "$T/.." && pwd); GEN=$T/generated-sources/r; SRES=$T/aar-res
mkdir -p "$T/aars" "$GEN" "$T/classes" "$T/test-classes"; rm -rf "$SRES"; mkdir -p "$SRES"
explode() { d=$T/aars/$(basename "$1" .aar)            # $1 = .aar, $2 = class output dir
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$1" -d "$d"; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done; return 0; }
for a in "$T"/aar-files/test/*.aar; do [ -f "$a" ] && explode "$a" "$T/test-classes"; done
# the webview module's R comes from the same resources
RES=(-S "$BASE/src/main/res"); PKGS=(com.netease.ntunisdk.modules.ngwebviewgeneral)
for a in "$T"/aar-files/main/*.aar; do explode "$a" "$T/classes"; n=$(basename "$a" .aar); d=$T/aars/$n
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  cp -r "$d/res" "$SRES/$n"; RES+=(-S "$SRES/$n")
  # aapt2-only syntax -> aapt v1: <id name=x/> -> <item type="id">, no format= on android: attrs
  find "$SRES/$n" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
done
# framework attrs newer than Android 10 (android:lStar in androidx.core ColorStateListItem): make them a
# local attr "android_X" so R.styleable.<S>_android_X (read by AAR bytecode) still exists
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$T/fw-attrs.txt"
for x in $(grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$SRES" | sed -E 's/name="android:(.*)"/\1/' | sort -u | comm -23 - "$T/fw-attrs.txt"); do
  echo "aapt.sh: android:$x not in $FW -> local attr android_$x"
  grep -rlE "name=\"android:$x\"" "$SRES" | xargs sed -i -E -e "/<item name=\"android:$x\"/d" \
    -e "s#<attr name=\"android:$x\"[[:space:]]*/>#<attr name=\"android_$x\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" -F "$T/resources.ap_"
