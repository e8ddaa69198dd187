#!/usr/bin/env bash
# Puts the AARs' classes on the class path, builds the apklib's sources with the app, and links
# every resource with Debian's aapt into R and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
rm -rf "$T/aar-res" "$T/generated-sources/r" "$T/generated-sources/apklib"
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/generated-sources/apklib" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for f in "$T"/aar/*.aar "$T"/aar/*.apklib; do
  [ -e "$f" ] || continue
  d="$T/aar-res/$(basename "$f")"
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes"; fi
  if [ -d "$d/src" ]; then
    cp -r "$d/src/." "$T/generated-sources/apklib/"
    # Its two WebView classes use android.util.FloatMath, which API 35 no longer has.
    find "$T/generated-sources/apklib" -name '*WebView*.java' -delete
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
EOF
