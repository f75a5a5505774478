#!/bin/sh
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, takes the
# page indicator's sources from its apklib, and makes R and the resource APK with Debian's aapt.
# Usage: build-res.sh TARGET_DIR FRAMEWORK_RES_APK
set -e
base=$(pwd)
target=$1
framework=$2
cd "$target"
mkdir -p classes test-classes/com/android/tools generated-sources/r generated-sources/vpi/com/viewpagerindicator

unpack() { # folder of AARs, classes folder
  for a in "$1"/*.aar; do
    d=${a%.aar}
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
  done
}
unpack aar classes
unpack aar-test test-classes

unzip -qo apklib/library.apklib -d apklib/vpi
cp apklib/vpi/src/com/viewpagerindicator/CirclePageIndicator.java \
   apklib/vpi/src/com/viewpagerindicator/PageIndicator.java generated-sources/vpi/com/viewpagerindicator/

res="-S $base/src/main/res"
packages=com.viewpagerindicator
for d in aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
  $res -S apklib/vpi/res --extra-packages "$packages" -I "$framework" \
  -J generated-sources/r -F resources.ap_

cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dalrolio.android.imquit
PROPS
