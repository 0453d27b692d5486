#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths (the tests' own in
# target/test-libs, out of surefire's scan of target/test-classes) and makes every R
# class with Debian's aapt, for the app and for each AAR that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-libs $t/generated-sources/r
res=() packages=()
for aar in $t/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    if [ -f $t/aars/$name.aar ]; then out=$t/classes; else out=$t/test-libs; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    if [ -d "$dir/res" ] && [ -f $t/aars/$name.aar ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
