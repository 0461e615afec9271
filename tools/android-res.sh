#!/usr/bin/env bash
# Explode the AARs Maven copied, put their classes on the class path, compile resources with aapt.
# Usage: android-res.sh BASEDIR TARGETDIR   (run by exec-maven-plugin at generate-sources)
set -euo pipefail
B=$1; T=$2
APP_PKG=com.jalsavan.smartnightclock
EXTRA_PKGS=(com.module com.common.module)         # extra packages that get an R class
FW=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip sqlite3; do
  command -v $tool >/dev/null || { echo "missing $tool: apt-get install aapt android-framework-res unzip sqlite3 fonts-dejavu-core" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "missing $FW: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"

res_dirs=(); pkgs=()
explode() {   # $1 aar file, $2 where its classes go
  local aar=$1 dest=$2 d
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/assets/"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AARs are made for aapt2; rewrite the two aapt2-only forms that aapt (v1) rejects:
    #  <id name="x"/> -> <item type="id" name="x"/>;  <attr format=".." name="android:x"/> -> <attr name="android:x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' {} +
    #  a forward reference "@id/x" in a layout (aapt2 allows it) -> "@+id/x"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$d/res")
  fi
  # every library with resources (non-empty R.txt) gets its own R class, as the Android Gradle plugin does
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$T"/aars-main/*.aar; do explode "$a" "$T/classes"; done
# test-only AARs (androidx.test monitor/core...) go to target/classes too: kotlinc's test compile
# cannot see nested classes that lie in its own output dir (target/test-classes)
for a in "$T"/aars-test/*.aar; do [ -f "$a" ] && explode "$a" "$T/classes"; done

# assets: the app's own, plus the pre-packaged database built from SQL
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$T/assets/"
mkdir -p "$T/assets/database"; rm -f "$T/assets/database/allCityAndLocationData.db"
sqlite3 "$T/assets/database/allCityAndLocationData.db" < "$B/src/main/db/allCityAndLocationData.sql"

# fonts: a copy of a machine font under each name the code uses (R.font.*)
rm -rf "$T/res-fonts"; mkdir -p "$T/res-fonts/font"
while read -r f; do [ -n "$f" ] && cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$T/res-fonts/font/$f.ttf"; done < "$B/src/main/fonts.txt"

extra=$(IFS=:; echo "${EXTRA_PKGS[*]}:${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" -S "$T/res-fonts" "${res_dirs[@]}" \
  -A "$T/assets" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

# what Robolectric 4.18.1 reads (DefaultManifestFactory): manifest, resource apk, package
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF

# copy-dependencies never removes an AAR whose version changed: start from an empty folder next build
rm -rf "$T/aars-main" "$T/aars-test"
