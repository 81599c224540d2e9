#!/bin/bash
# Build step that Maven runs in generate-sources (exec-maven-plugin). javac and Robolectric can't
# read .aar files: this unzips each AAR that maven-dependency-plugin copied to target/aar, puts
# their classes in target/aar-classes, and makes the host app's R classes and resource apk with
# Debian's aapt (packages aapt and android-framework-res), for Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-classes $T/generated-test-sources/r
mkdir -p $T/aar-classes $T/generated-test-sources/r $T/test-classes/com/android/tools
res=() packages=()
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/aar-classes; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/test/AndroidManifest.xml -S src/test/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-test-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/test/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=kr.solbedor.example
END
