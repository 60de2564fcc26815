#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes)
# and runs aapt once: R classes into target/generated-sources/r, resources into target/app.ap_.
set -e
T=target
rm -rf $T/aarx $T/generated-sources/r
mkdir -p $T/aarx $T/classes $T/generated-sources/r
RES=() PKGS=()
for a in $T/aar/*.aar; do
    d=$T/aarx/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
    done
    if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")); fi
done
P=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ \
    --extra-packages "$P"
