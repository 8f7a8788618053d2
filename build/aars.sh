#!/bin/bash
# Unpacks each AAR that Maven copied to target/aars, puts its classes into target/classes, and
# compiles src/main/res with the AARs' resources against Debian's framework-res.apk: writes R for
# the app and for each library, and the resource package that Robolectric reads.
set -e
target=$1
res=()
packages=()
for file in "$target"/aars/*.aar; do
    aar="$target/aar/$(basename "$file" .aar)"
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    mkdir -p "$target/classes"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    # The old support libraries that OneSignal uses redefine androidx's attributes: classes only.
    [[ $package != android.support.* && -n "$(ls -A "$aar/res" 2>/dev/null)" ]] || continue
    res+=(-S "$aar/res")
    packages+=("$package")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$2" -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
