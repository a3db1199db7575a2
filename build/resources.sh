#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied, puts their classes on the class paths, and has Debian's
# aapt make R and the resource apk for the app and every library, which Robolectric reads
# through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
target=$base/target
x=$target/aar/x
rm -rf "$x"
mkdir -p "$x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar, class folder
  local d=$x/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

res=() packages=()
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  d=$x/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelrovio.music.downloader
PROPS
