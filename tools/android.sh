#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml from the project's root.
#   unpack:    unzips each AAR copied to target/aar and puts its classes on the class path (target/classes).
#   resources: compiles the AARs' resources with Debian's aapt into the resource apk that Robolectric loads,
#              with R.java for the AndroidX packages whose classes read their own R.
set -euo pipefail
target=$PWD/target

case "$1" in
unpack)
    cd "$target/aar"
    for aar in *.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir "$dir" && unzip -q "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
        done
    done
    ;;
resources)
    out=$target/aapt
    rm -rf "$out" && mkdir -p "$out/gen"
    res=() packages=()
    for dir in "$target"/aar/*/; do
        [ -d "$dir/res" ] || continue
        # Debian's aapt is v1 and links against API 29: it knows neither <id name=".."/> nor android:lStar.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; /<attr name="android:lStar"\/>/d' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
    aapt package -f -m --auto-add-overlay --non-constant-id -M src/test/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/gen" -F "$out/resources.ap_"
    # androidx.core's classes read ColorStateListItem_android_lStar, which the dropped attribute would have given.
    find "$out/gen" -name R.java -exec perl -pi -e \
        's/^(\s*public static int )ColorStateListItem_lStar(\s*=.*)$/$&\n$1ColorStateListItem_android_lStar$2/' {} +
    config=$target/test-classes/com/android/tools
    mkdir -p "$config"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/test/AndroidManifest.xml | head -n 1)
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
        "$out/resources.ap_" "$PWD/src/test/AndroidManifest.xml" "$package" > "$config/test_config.properties"
    ;;
esac
