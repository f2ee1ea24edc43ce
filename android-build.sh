#!/bin/bash
# Build step that Maven runs after copying the AARs to target/aar: puts each AAR's classes on the
# class path (target/classes), makes R for the app and every library package with Debian's aapt,
# compiles them, and writes the build-system config that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes/com/android/tools" "$T/r"
res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d=${aar%.aar}
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    (cd "$T/classes" && jar xf "$d/classes.jar")
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/r" -F "$T/resources.apk"
javac -Xlint:-options -source 8 -target 8 -d "$T/classes" $(find "$T/r" -name R.java)
cat > "$T/classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=com.midemex.loaderforinstagram
END
