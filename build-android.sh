#!/bin/bash
# Android steps of the Maven build (pom.xml, generate-sources): unpacks the AARs' classes onto the
# class paths, makes R for com.aidmed and every library package with Debian's aapt, plus the
# resources apk and the test config Robolectric loads, and compiles R and BuildConfig.
# Usage: build-android.sh TARGET_DIR ANDROID_ALL_JAR
set -euo pipefail
T="$1"; ANDROID_ALL="$2"; ROOT="$(cd "$(dirname "$0")" && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
X="$T/aars/x"; mkdir -p "$X" "$T/classes" "$T/test-classes"

unpack() { # aar folder, class folder
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dir="$X/$name"
    [ -f "$dir/.unpacked" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" || [ $? -eq 11 ]; } # 11: an empty jar
    done
    # aapt v1 rejects <id name="x"/> in values xml
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$dir/.unpacked"
  done
}
unpack "$T/aars/main" "$T/classes"
mkdir -p "$T/aars/testonly"
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || cp -u "$aar" "$T/aars/testonly/"
done
unpack "$T/aars/testonly" "$T/test-classes"

# post-29 framework attributes the libraries use, as a companion package named android
A="$T/android-attrs"
if [ ! -f "$T/android-attrs.apk" ]; then
  mkdir -p "$A/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$A/AndroidManifest.xml"
  printf '<resources>\n<attr name="lStar" format="float"/>\n</resources>\n' > "$A/res/values/attrs.xml"
  printf '<resources>\n<public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n' > "$A/res/values/public.xml"
  aapt package -x -f -M "$A/AndroidManifest.xml" -S "$A/res" -I "$FRAMEWORK" -F "$T/android-attrs.apk"
fi

# R and the resources apk, remade when the app's resources or manifest change
RES="$ROOT/src/main/res"; MANIFEST="$ROOT/src/main/AndroidManifest.xml"
if [ ! -f "$T/resources.ap_" ] || [ -n "$(find "$RES" "$MANIFEST" "$ROOT/src/main/assets" -newer "$T/resources.ap_" 2>/dev/null | head -1)" ]; then
  libres=(); pkgs=()
  for dir in $(ls -d "$X"/*/ | sort); do
    [ -f "$T/aars/main/$(basename "$dir").aar" ] || continue
    [ -d "$dir/res" ] && libres+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -m -f --auto-add-overlay --no-version-vectors --min-sdk-version 24 --target-sdk-version 34 \
    -M "$MANIFEST" -I "$FRAMEWORK" -I "$T/android-attrs.apk" -S "$RES" "${libres[@]}" -A "$ROOT/src/main/assets" \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_" 2> "$T/aapt.log" \
    || { grep -v ResTable_typeSpec "$T/aapt.log"; exit 1; }
  find "$T/generated-sources/r" -name '*.java' > "$T/r-sources.txt"
  javac -nowarn -J-Xmx2g -d "$T/classes" @"$T/r-sources.txt"
fi
javac -nowarn -d "$T/classes" "$T/generated-sources/buildconfig/com/aidmed/BuildConfig.java"

# where Robolectric finds the app
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.aidmed
EOF
