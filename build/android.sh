#!/bin/sh
# Android build step run by Maven in generate-sources (see pom.xml):
# unpacks each AAR that Maven copied to target/aars (its classes.jar and libs/*.jar onto the
# class path, its res/ for aapt), then makes R (the app's and the AARs') and the resource apk
# with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/generated-sources/r

RES_ARGS=""
PACKAGES=""
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$T/classes
    case "$aar" in
        */test/*) [ -f "$T/aars/main/$name.aar" ] && continue; dest=$T/test-classes ;;
    esac
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # shorthand and attributes that Debian's aapt (Android 10) does not know
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|android:lStar|lStar|g' {} +
            find "$dir/res" -name '*.xml' -exec sed -i -e 's|android:lStar|lStar|g' {} +
        fi
    fi
    [ -f "$dir/classes.jar" ] && (cd $dest && unzip -q -o "$OLDPWD/$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
    for lib in "$dir"/libs/*.jar; do
        [ -f "$lib" ] && (cd $dest && unzip -q -o "$OLDPWD/$lib" -x 'META-INF/*' 2>/dev/null || true)
    done
    case "$aar" in */test/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        RES_ARGS="$RES_ARGS -S $dir/res"
        PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$PACKAGES" \
    -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS -A src/main/assets \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.raldaro.spotlightexpress
EOF
