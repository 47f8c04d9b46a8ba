#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes on the class path, makes R with aapt and writes Robolectric's
# test config.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aars/exploded" "$target/generated-sources/r"
mkdir -p "$target/aars/exploded" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

res_args=()
packages=()
unpack() { # aar, classes folder
  local dir=$target/aars/exploded/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # support-v4's classes.jar holds only META-INF: unzip then exits 11.
    [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$2" >/dev/null || [ $? = 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.bellaza.portal
EOF
