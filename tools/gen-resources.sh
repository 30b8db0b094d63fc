#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R and the
# resource apk with Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: tools/gen-resources.sh OUT_DIR   (the pom passes target/)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
aars=${AAR_DIR:-$root/target/aar}
fw=/usr/share/android-framework-res/framework-res.apk

res_args=(-S "$root/src/main/res")
pkgs=()
mkdir -p "$out/classes"
for a in "$aars"/*.aar; do
    [ -f "$a" ] || continue
    d=$aars/x/$(basename "$a" .aar)/
    [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
        # aapt (v1) reads neither <id> tags nor formats given to android: attributes
        find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} + ; }
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" 2>/dev/null
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # uCrop's old support library: its classes only, its resources stay out (androidx has them)
    case "$pkg" in android.support.*|android.arch.*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$pkg")
    fi
done

rm -rf "$out/r" && mkdir -p "$out/r"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$out/r" -M "$root/src/main/AndroidManifest.xml" \
    "${res_args[@]}" ${extra:+--extra-packages "$extra"} "${assets[@]}" -I "$fw" \
    -F "$out/resources.ap_"

cfg="$out/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.hzqszx.ddyk
PROPS

# the whole compile class path, for compiling single files by hand
if [ -f "$out/dependency-classpath.txt" ]; then
    echo "$(cat "$out/dependency-classpath.txt"):$out/classes" > "$out/classpath.txt"
fi
