#!/usr/bin/env bash
# Puts the aars' classes on the class paths (main ones in target/classes, Robolectric's own in
# target/test-classes) and compiles the app's resources with the aars' into R.java and an apk,
# which target/test-classes/com/android/tools/test_config.properties points Robolectric at.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/assets"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
res=()
pkgs=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    out=$t/classes
    [[ $aar == */aar-test/* ]] && out=$t/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [[ $aar == */aar/* ]]; then
        if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$t/assets/"; fi
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=net.obbedex.datausage
PROPS
