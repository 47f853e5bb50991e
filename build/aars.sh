#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes into target/classes, or
# target/test-classes for the test ones), then makes R and the resource apk with aapt from the
# app's and the AARs' resources, and tells Robolectric where they are.
set -euo pipefail
framework=$1

unpack() { # $1: main or test, $2: the classes folder
  mkdir -p "$2"
  for aar in target/aars/$1/*.aar; do
    [ -e "$aar" ] || continue
    dir=target/aar/$1/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack main target/classes
unpack test target/test-classes

res=(-S src/main/res)
packages=org.xwalk.core
for dir in target/aar/main/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  --extra-packages "$packages" -J target/generated-sources/r -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=net.intermedia.appid
PROPERTIES
