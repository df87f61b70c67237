#!/usr/bin/env bash
# Part of the Maven build (initialize): unpacks the AARs that Maven copied to target/aar (their
# classes onto the main or the test class path), links the app's resources with theirs using
# Debian's aapt against Android 14's framework resources, keeps the committed R.java as the app's R,
# and tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/aapt
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt
res=()
pkgs=()
for scope in main test; do
  dest=$t/classes
  [ $scope = test ] && dest=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    d=$t/aars/$scope-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $dest
    done
    if [ $scope = main ] && [ -d "$d/res" ]; then
      # aapt 1 does not know <id name="x"/> in values files.
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
rm -f $t/framework.apk
(cd $t/framework && zip -q -0 ../framework.apk AndroidManifest.xml resources.arsc)
aapt package -f -m --auto-add-overlay --non-constant-id --min-sdk-version 26 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I $t/framework.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/aapt -F $t/resources.ap_
rm $t/generated-sources/aapt/ph/prinetix/shipmanpro/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ph.prinetix.shipmanpro
PROPS
