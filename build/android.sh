#!/usr/bin/env bash
# Android packaging steps Maven has no plugin for: unpacks the AARs copied by maven-dependency-plugin,
# packages the app's and the libraries' resources and assets with Debian's aapt (making every library's
# R class), puts the AARs' classes on the class paths, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/aar-res" "$T/assets" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/aar-res" "$T/assets" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1 aar folder, $2 class output
  for f in "$T/$1"/*.aar; do
    d="$T/aar-x/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack aar "$T/classes"
unpack aar-test "$T/test-classes"

res_args=() packages=()
for f in "$T"/aar/*.aar; do
  name=$(basename "$f" .aar) d="$T/aar-x/$(basename "$f" .aar)"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  if [ -d "$d/res" ]; then
    # This aapt (v1) knows neither <id name=".."/> nor the android:lStar attribute.
    cp -r "$d/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res_args+=(-S "$T/aar-res/$name")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$T/assets" -I "$FRAMEWORK" \
  -J "$T/generated-sources/aapt" -F "$T/unec-hub.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R.java, with its ids pinned by res/values/public.xml, is the app's R.
rm "$T/generated-sources/aapt/com/example/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/unec-hub.ap_
android_custom_package=com.example
PROPS
