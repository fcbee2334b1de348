#!/usr/bin/env bash
# Puts the support libraries' aars to work for a Maven build: their classes.jar (and libs/*.jar) are
# unpacked into target/classes (test-only aars into target/test-classes), and Debian's aapt turns the
# app's res/ and every aar's res/ into runny.earn.R, the libraries' R classes and the resource apk
# (target/app.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=()
unpack() { # aar, destination of its classes
    local aar="$1" dest="$2" dir="$T/aar/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$dest"
    done
    echo "$dir"
}
for aar in "$T"/aar-files/main/*.aar; do
    dir=$(unpack "$aar" "$T/classes")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/aar-files/test/*.aar; do
    [ -f "$T/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes" > /dev/null
done
rm -rf "$T/aar-files"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/app.ap_"
