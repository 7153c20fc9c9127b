#!/usr/bin/env bash
# Build step, run by Maven before compiling: unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes into target/classes (so both class paths hold them), links the
# app's res/ with theirs through Debian's aapt into R classes and a resource apk, and writes the
# test_config.properties through which Robolectric finds the manifest and that apk.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/r
mkdir -p $t/aar-x $t/r $t/classes/com/android/tools
res=() packages=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt 1 rejects the <id name="x"/> shorthand
    sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/r -F $t/resources.apk
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zenrevio.hitmusicnetwork\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.apk" > $t/classes/com/android/tools/test_config.properties
