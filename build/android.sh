#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (pom.xml):
#  1. unpacks each AAR that maven-dependency-plugin copied into target/aars: its classes.jar and
#     libs/*.jar go into target/classes (test-only AARs into target/test-classes);
#  2. jetifies the libraries that still name the Android support library (RoboGuice, from
#     target/jetifier/in, and any such AAR outside AndroidX) into target/classes;
#  3. runs Debian's aapt over src/main/res and the AARs' res: R for com.cylavel.ofxclmobile and every
#     AAR's package and module package, and the resources apk that Robolectric reads;
#  4. writes Robolectric's test_config.properties.
# Usage: build/android.sh TARGET_DIR R_DIR
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$1"; rdir="$2"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$rdir"

jetify=(); for jar in "$target"/jetifier/in/*.jar; do [ -e "$jar" ] && jetify+=("$jar" "$target/jetifier/out/$(basename "$jar")"); done
res_args=(); packages=(com.cylavel.mfm.service com.cylavel.mfm.common com.cylavel.mfm.app_core com.google.firebase)
for kind in main test; do
  [ -d "$target/aars/$kind" ] || continue
  for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    [ "$kind" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
    out="$unpacked/$name"
    if [ ! -e "$out/.done" ] || [ "$aar" -nt "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -qo "$aar" -d "$out"
      # aapt v1 reads <item type="id" name="x"/>, not <id name="x"/>, and takes no format on a
      # framework attribute that a styleable names
      if [ -d "$out/res" ]; then
        find "$out/res" -path '*/values*/*.xml' -print0 |
          xargs -0 -r sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
      fi
      touch "$out/.done"
    fi
    classes="$target/classes"; [ "$kind" = test ] && classes="$target/test-classes"
    # a library outside AndroidX that still names the support library is jetified (step 2 below)
    if [ "$kind" = main ] && [ -e "$out/classes.jar" ] && ! grep -q 'package="androidx\.' "$out/AndroidManifest.xml" &&
       [ "$(unzip -p "$out/classes.jar" | grep -ac 'android/support/')" != 0 ]; then
      jetify+=("$out/classes.jar" "$target/jetifier/out/$name.jar")
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$kind" = main ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
      res_args+=(-S "$out/res")
      pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)"
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

# 2. the jetifier (build/Jetify.java) rewrites those jars' support-library references to AndroidX, as
#    the original build did; their classes go into target/classes over the originals
if [ "${#jetify[@]}" -gt 0 ]; then
  stamp="$target/jetifier/out/.done"; stale=0
  for ((i = 1; i < ${#jetify[@]}; i += 2)); do [ -e "${jetify[$i]}" ] || stale=1; done
  if [ ! -e "$stamp" ] || [ "$stale" = 1 ] || [ -n "$(find "${jetify[@]}" "$base/build/Jetify.java" -newer "$stamp" | head -1)" ]; then
    rm -rf "$target/jetifier/out"; mkdir -p "$target/jetifier/out"
    java -cp "$target/jetifier/lib/*" "$base/build/Jetify.java" "${jetify[@]}"
    touch "$stamp"
  fi
  for ((i = 1; i < ${#jetify[@]}; i += 2)); do unzip -qo "${jetify[$i]}" -d "$target/classes"; done
fi

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$rdir" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cylavel.ofxclmobile
PROPS
