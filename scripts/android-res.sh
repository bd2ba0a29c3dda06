#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: puts the unpacked AARs' classes on the
# class path, runs aapt over src/main/res and the AARs' res/ folders (R.java and the resource
# package), and writes the test_config.properties by which Robolectric finds them.
set -euo pipefail
target=$1; android_jar=$2
top=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(); packages=()
for file in "$aar"/*.aar; do
  name=$(basename "$file" .aar); dir=$aar/$name
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$file")
  [ -f "$dir/classes.jar" ] || continue
  if [ "${name##*.}" = monitor ]; then dest=$target/test-classes; else dest=$target/classes; fi
  (cd "$dest" && unzip -qo "$dir/classes.jar")
  [ "${name##*.}" = monitor ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
# The app's assets in the tests: the small data files that the tests ship
if [ -d "$top/src/test/assets" ]; then extra+=(-A "$top/src/test/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -I "$android_jar" -J "$target/generated-sources/r" -F "$target/resources.ap_" "${extra[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=net.syvodor.snap
PROPS
